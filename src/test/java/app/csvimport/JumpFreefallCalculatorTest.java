package app.csvimport;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.logbook.DistanceUnit;
import app.logbook.FreefallProfile;

/** Freefall time from exit and deployment altitude (the editor's Calculate button). */
public class JumpFreefallCalculatorTest {

    @Test
    public void fallTimeFollowsProfileAndUnit() {
        // 9,500 ft: 176 ft/s belly, 235 ft/s head down, 73 ft/s wingsuit
        assertEquals(57, FreefallCalculator.estimateFallTime(FreefallProfile.Horizontal, 13000, 3500, DistanceUnit.Feet));
        assertEquals(44, FreefallCalculator.estimateFallTime(FreefallProfile.Vertical, 13000, 3500, DistanceUnit.Feet));
        assertEquals(131, FreefallCalculator.estimateFallTime(FreefallProfile.Wingsuit, 13000, 3500, DistanceUnit.Feet));
        // metres are converted to feet first: 3,000 m = 9,843 ft
        assertEquals(59, FreefallCalculator.estimateFallTime(FreefallProfile.Horizontal, 4000, 1000, DistanceUnit.Meters));
        // a fall shorter than the distance to terminal speed: sqrt(2 * 400 / 32.174)
        assertEquals(5, FreefallCalculator.estimateFallTime(FreefallProfile.Horizontal, 1400, 1000, DistanceUnit.Feet));
        // deployment at exit altitude (or above) gives no freefall
        assertEquals(0, FreefallCalculator.estimateFallTime(FreefallProfile.Horizontal, 3500, 3500, DistanceUnit.Feet));
    }
}
