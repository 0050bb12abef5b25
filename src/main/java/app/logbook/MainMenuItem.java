package app.logbook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.res.StringIds;

public enum MainMenuItem {
    Locations(StringIds.V0),
    SkydiveTypes(StringIds.Z0),
    Aircraft(StringIds.T0),
    WingLoadCalculator(StringIds.a1),
    ImportExport(StringIds.U0),
    Settings(StringIds.Y0),
    SendFeedback(StringIds.W0);

    private final int titleResId;

    MainMenuItem(int i) {
        titleResId = i;
    }

    /**
     * Returns a new mutable list in declaration order on each call, so reordering the constants
     * reorders the result.
     */
    public static List listAll() {
        ArrayList arraylist = new ArrayList();
        Collections.addAll(arraylist, values());
        return arraylist;
    }

    public int getTitleResId() {
        return titleResId;
    }
}
