/*
 * Two weight units with label resource ids and a float conversion between them.
 */
package app.logbook;

import org.pellatix.R;

public enum WeightUnit {
    Pounds(R.string.P1),
    Kilograms(R.string.O1);

    private final int labelResId;

    private WeightUnit(int labelResId) {
        this.labelResId = labelResId;
    }

    /**
     * A same-unit pair returns value unchanged. For example, 10 Kilograms to Pounds gives about
     * 22.05.
     */
    public static float convert(float value, WeightUnit from, WeightUnit to) {
        if (from == Kilograms && to == Pounds)
            value *= 2.2046225F;
        else if (from == Pounds && to == Kilograms)
            value /= 2.2046225F;
        return value;
    }

    public int getLabelResId() {
        return labelResId;
    }
}
