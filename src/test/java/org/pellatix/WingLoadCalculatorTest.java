/*
 * Checks the wing load calculator, opened from the Menu tab of the main screen, in both weight
 * units. openFromMenu captures the intent the menu click starts, and that intent is used to build
 * the calculator. compute selects the parameter to solve for, fills the four inputs in a fixed
 * order and returns the result text. After the unit setting is switched to Metric, the calculator
 * is rebuilt and must give the same result for equivalent kilogram inputs.
 */
package org.pellatix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.csvimport.WingParameter;
import app.fragments.MainMenuFragment;
import app.logbook.MainMenuItem;

/** Menu tab -> wing load calculator, in pounds and in kilograms. */
@RunWith(RobolectricTestRunner.class)
public class WingLoadCalculatorTest {

    /** Opens the Menu tab of the main screen, taps the item and returns the intent it started. */
    public static Intent openFromMenu(MainMenuItem item) {
        SkyDiveLog2 main = Robolectric.setupActivity(SkyDiveLog2.class);
        ((ViewPager) main.findViewById(R.id.mainPager)).setCurrentItem(4);
        // Idling lets the pager create the Menu fragment before the fragment list is searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainMenuFragment) {
                ListView menu = f.getView().findViewById(android.R.id.list);
                // The view is passed as null, and both position and id are the enum's ordinal, so
                // the menu rows must follow the enum's order.
                menu.performItemClick(null, item.ordinal(), item.ordinal());
            }
        }
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * The values are given in the order jumper weight, rig weight, canopy size, wing loading; the
     * one being solved for is ignored.
     */
    private static String compute(WingLoadCalculatorActivity a, WingParameter p, String... values) {
        ((Spinner) a.findViewById(R.id.wing_parameter_spinner)).setSelection(p.ordinal());
        // The looper is idled so the spinner's selection takes effect, which hides the row being
        // solved for, before the inputs are set.
        shadowOf(Looper.getMainLooper()).idle();
        int[] inputs = {R.id.jumper_weight_input, R.id.rig_weight_input, R.id.canopy_size_input, R.id.wing_loading_input};
        for (int i = 0; i < inputs.length; i++) {
            ((EditText) a.findViewById(inputs[i])).setText(values[i]);
        }
        a.findViewById(R.id.calculate_button).performClick();
        return ((TextView) a.findViewById(R.id.wing_result_text)).getText().toString();
    }

    @Test
    public void computesInTheSettingsWeightUnit() {
        Intent intent = openFromMenu(MainMenuItem.WingLoadCalculator);
        WingLoadCalculatorActivity a = Robolectric.buildActivity(WingLoadCalculatorActivity.class, intent).setup().get();
        assertEquals("Jumper weight (Pounds)", ((TextView) a.findViewById(R.id.jumper_weight_label)).getText().toString());
        // 180 + 20 = 200 lb over 200 sq ft gives 1.
        assertEquals("Wing loading: 1 lb/sq ft", compute(a, WingParameter.WingLoading, "180", "20", "200", ""));
        assertEquals(View.GONE, a.findViewById(R.id.wing_loading_row).getVisibility());
        // 200 lb divided by 1.2 gives 166.67 sq ft.
        assertEquals("Canopy size: 166.67 sq ft", compute(a, WingParameter.CanopySize, "180", "20", "", "1.2"));
        assertEquals(View.GONE, a.findViewById(R.id.canopy_size_row).getVisibility());
        // 1.2 × 170 = 204 lb, less 200 lb, gives 4.
        assertEquals("Extra weight: 4 Pounds", compute(a, WingParameter.ExtraWeight, "180", "20", "170", "1.2"));
        // Empty and unreadable fields count as 0: no crash, a 0 result where it divides.
        assertEquals("Canopy size: 0 sq ft", compute(a, WingParameter.CanopySize, "180", "x", "", ""));

        PreferenceManager.getDefaultSharedPreferences(a).edit().putString("unit_of_measure", "Metric").commit();
        // The activity is rebuilt so it reads the new Metric setting.
        a = Robolectric.buildActivity(WingLoadCalculatorActivity.class, intent).setup().get();
        assertEquals("Rig weight (Kilograms)", ((TextView) a.findViewById(R.id.rig_weight_label)).getText().toString());
        // 81.65 + 9.07 = 90.72 kg, which is about 200 lb; over 200 sq ft that still reads 1 lb/sq
        // ft.
        assertEquals("Wing loading: 1 lb/sq ft", compute(a, WingParameter.WingLoading, "81.65", "9.07", "200", ""));
    }
}
