/*
 * Tests SettingsStore against the default SharedPreferences: the stored theme string maps to an
 * AppCompatDelegate night mode, and an unknown value falls back to Auto. The unit system maps to
 * weight and distance units, imperial when nothing is stored.
 */
package app.logbook2;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.logbook.DistanceUnit;
import app.logbook.UnitSystem;
import app.logbook.WeightUnit;

/** SettingsStore: theme values and their fallback, unit system to weight and distance units. */
@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private final SettingsStore store = new SettingsStore(RuntimeEnvironment.getApplication());

    /**
     * The night mode is a process-wide AppCompatDelegate setting, so it keeps the value from the
     * previous call until applyTheme changes it.
     */
    private int nightModeFor(String theme) {
        prefs.edit().putString("theme", theme).commit();
        store.applyTheme();
        return AppCompatDelegate.getDefaultNightMode();
    }

    @Test
    public void themeSetsNightModeAndFallsBackToAuto() {
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, nightModeFor("Light"));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, nightModeFor("Dark"));
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, nightModeFor("Auto"));
        // Switching to Dark first makes the follow-system result below come from the fallback and
        // not from the earlier Auto call.
        nightModeFor("Dark");
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, nightModeFor("Sepia"));
        // The unknown value is rewritten to "Auto".
        assertEquals("Auto", prefs.getString("theme", null));
    }

    @Test
    public void unitSystemGivesWeightAndDistanceUnits() {
        // With no unit_of_measure stored, the units are Pounds and Feet.
        assertEquals(WeightUnit.Pounds, store.getWeightUnit());
        assertEquals(DistanceUnit.Feet, store.getDistanceUnit());
        store.setUnitOfMeasure(UnitSystem.Metric);
        assertEquals("Metric", prefs.getString("unit_of_measure", null));
        assertEquals(WeightUnit.Kilograms, store.getWeightUnit());
        assertEquals(DistanceUnit.Meters, store.getDistanceUnit());
    }
}
