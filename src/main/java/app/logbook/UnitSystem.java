package app.logbook;

import app.res.StringIds;

public enum UnitSystem {
    US(StringIds.N1),
    Metric(StringIds.M1);

    /**
     * Holds the string resource id passed with each constant.
     */
    private final int labelResId;

    private UnitSystem(int i) {
        labelResId = i;
    }
}
