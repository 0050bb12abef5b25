/*
 * Entries of the main menu, each carrying the string resource id of its title.
 */
package app.logbook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.pellatix.R;

public enum MainMenuItem {
    Locations(R.string.V0),
    SkydiveTypes(R.string.Z0),
    Aircraft(R.string.T0),
    WingLoadCalculator(R.string.a1),
    ImportExport(R.string.U0),
    Settings(R.string.Y0),
    SendFeedback(R.string.W0);

    private final int titleResId;

    MainMenuItem(int titleResId) {
        this.titleResId = titleResId;
    }

    /**
     * Returns a new raw ArrayList of all seven entries in declaration order, Locations first and
     * SendFeedback last.
     */
    public static List listAll() {
        ArrayList items = new ArrayList();
        Collections.addAll(items, values());
        return items;
    }

    public int getTitleResId() {
        return titleResId;
    }
}
