/*
 * Robolectric test of the free-fall time dialog in the settings screen. A total in seconds stored
 * under "freefall_time" is shown split into hours, minutes and seconds. The positive button writes
 * the fields' sum back, and the negative button leaves the stored value as it was. The app's
 * default shared preferences carry the value between the setup write, the dialog and each check.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pellatix.SettingsActivity;
import org.pellatix.SettingsFragment;
import org.pellatix.SettingsTest;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.pellatix.R;

/** FreeFallTimePreferenceFragment: stored seconds split into h/m/s, entered fields summed back. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFreeFallTimeTest {

    private static String text(AlertDialog dialog, int id) {
        return ((EditText) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void splitsAndSums() {
        // 7384 s is 2 × 3600 + 3 × 60 + 4, so the three fields must read 2, 3 and 4.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("freefall_time", 7384).commit();
        SettingsFragment f = SettingsTest.open(new android.content.Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        AlertDialog dialog = SettingsTest.freefallDialog(f);
        assertEquals("2 3 4", text(dialog, R.id.hoursText) + " " + text(dialog, R.id.minutesText) + " " + text(dialog, R.id.secondsText));

        // Blank counts as 0 and fields are not range-checked: 90 min 30 s is 5430 s.
        ((EditText) dialog.findViewById(R.id.hoursText)).setText("");
        ((EditText) dialog.findViewById(R.id.minutesText)).setText("90");
        ((EditText) dialog.findViewById(R.id.secondsText)).setText("30");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The stored value is read only after pending main-thread work from the click has run.
        SettingsTest.idle();
        assertEquals(5430, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("freefall_time", 0));

        // Reopening shows the stored 5430 s normalised as 1 h 30 min 30 s (3600 + 1800 + 30), not
        // the 90 minutes that were typed.
        dialog = SettingsTest.freefallDialog(f);
        assertEquals("1 30 30", text(dialog, R.id.hoursText) + " " + text(dialog, R.id.minutesText) + " " + text(dialog, R.id.secondsText));
        ((EditText) dialog.findViewById(R.id.hoursText)).setText("9");
        // The negative button drops the typed 9 hours, so 5430 stays stored.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        SettingsTest.idle();
        assertEquals(5430, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("freefall_time", 0));
    }
}
