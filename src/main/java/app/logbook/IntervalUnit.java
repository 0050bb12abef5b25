package app.logbook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.pellatix.R;

public enum IntervalUnit {
    /**
     * The second argument is the java.util.Calendar field passed to Calendar.add: 5 is
     * DAY_OF_MONTH, 2 is MONTH, 1 is YEAR.
     */
    Days(R.string.J1, 5),
    Months(R.string.K1, 2),
    Years(R.string.L1, 1);

    private final int labelResId;
    private final int calendarField;

    private IntervalUnit(int i, int j) {
        labelResId = i;
        calendarField = j;
    }

    public int getCalendarField() {
        return calendarField;
    }

    public static List listAll() {
        ArrayList arraylist = new ArrayList();
        Collections.addAll(arraylist, values());
        return arraylist;
    }

    public int getLabelResId() {
        return labelResId;
    }
}
