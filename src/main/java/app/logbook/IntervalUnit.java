/*
 * Units that a service interval can be counted in. Each unit pairs a string resource id for its
 * label with the Calendar field that ServiceItem.addInterval passes to Calendar.add.
 */
package app.logbook;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.pellatix.R;

public enum IntervalUnit {
    /**
     * The second argument is the java.util.Calendar field passed to Calendar.add.
     */
    Days(R.string.J1, Calendar.DAY_OF_MONTH),
    Months(R.string.K1, Calendar.MONTH),
    Years(R.string.L1, Calendar.YEAR);

    private final int labelResId;
    private final int calendarField;

    private IntervalUnit(int labelResId, int calendarField) {
        this.labelResId = labelResId;
        this.calendarField = calendarField;
    }

    public int getCalendarField() {
        return calendarField;
    }

    /**
     * Returns a new raw ArrayList of all three constants in declaration order, Days, Months,
     * Years.
     */
    public static List listAll() {
        ArrayList items = new ArrayList();
        Collections.addAll(items, values());
        return items;
    }

    public int getLabelResId() {
        return labelResId;
    }
}
