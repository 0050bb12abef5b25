package app.csvimport;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.logbook.WeightUnit;

/** Rules of WingParameter.calculate: weights in pounds or kilograms, loading in lb/sq ft. */
public class WingParameterTest {

    private static final WeightUnit LB = WeightUnit.Pounds;
    private static final WeightUnit KG = WeightUnit.Kilograms;

    @Test
    public void eachParameterIsDerivedFromTheOthers() {
        // The input of the derived value is ignored.
        assertEquals(1.0f, WingParameter.calculate(WingParameter.WingLoading, 180, 20, LB, 200, 9), 1e-6f);
        assertEquals(166.667f, WingParameter.calculate(WingParameter.CanopySize, 180, 20, LB, 9, 1.2f), 1e-3f);
        assertEquals(4.0f, WingParameter.calculate(WingParameter.ExtraWeight, 180, 20, LB, 170, 1.2f), 1e-3f);
        assertEquals(-16.0f, WingParameter.calculate(WingParameter.ExtraWeight, 200, 20, LB, 170, 1.2f), 1e-3f);
        // Kilograms are converted to pounds for the canopy, and extra weight back to kilograms.
        assertEquals(1.0f, WingParameter.calculate(WingParameter.WingLoading, 81.6466f, 9.07185f, KG, 200, 0), 1e-4f);
        assertEquals(200.0f, WingParameter.calculate(WingParameter.CanopySize, 81.6466f, 9.07185f, KG, 0, 1.0f), 1e-2f);
        assertEquals(4.0f / 2.2046225f, WingParameter.calculate(WingParameter.ExtraWeight, 81.6466f, 9.07185f, KG, 170, 1.2f), 1e-3f);
    }

    @Test
    public void zeroDivisorsAndNoParameterGiveZero() {
        assertEquals(0.0f, WingParameter.calculate(WingParameter.WingLoading, 180, 20, LB, 0, 1), 0f);
        assertEquals(0.0f, WingParameter.calculate(WingParameter.CanopySize, 180, 20, LB, 200, 0), 0f);
        assertEquals(0.0f, WingParameter.calculate(null, 180, 20, LB, 200, 1), 0f);
    }
}
