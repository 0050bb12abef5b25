package app.logbook;

import org.pellatix.R;

public enum WeightUnit {
    Pounds(R.string.P1),
    Kilograms(R.string.O1);

    private final int labelResId;

    private WeightUnit(int i) {
        labelResId = i;
    }

    /**
     * Uses 2.2046225 pounds per kilogram, so 10 kg gives about 22.05 lb. Same or null units return
     * the input unchanged.
     */
    public static float convert(float f, WeightUnit weightunit, WeightUnit weightunit1) {
        if (weightunit == Kilograms && weightunit1 == Pounds)
            f *= 2.2046225F;
        else if (weightunit == Pounds && weightunit1 == Kilograms)
            f /= 2.2046225F;
        return f;
    }

    public int getLabelResId() {
        return labelResId;
    }
}
