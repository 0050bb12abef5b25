/*
 * Two unit systems, each holding the string resource id of its label.
 */
package app.logbook;

import org.pellatix.R;

public enum UnitSystem {
    US(R.string.N1),
    Metric(R.string.M1);

    private final int labelResId;

    private UnitSystem(int labelResId) {
        this.labelResId = labelResId;
    }
}
