/*
 * Opens the settings screen from the Menu tab and changes each setting. It then checks where each
 * change lands: stored preferences, new jumps, the summary and the wing load calculator, plus
 * restarts after a language or theme change. The static helpers open a settings screen from an
 * intent, pick a list preference value through its dialog, and open the previous freefall time
 * dialog. choose and freefallDialog idle the main looper, so the dialog and preference work has
 * run before the caller reads anything.
 */
package org.pellatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Locale;

import app.logbook.DistanceUnit;
import app.logbook.LogEntry2;
import app.logbook.MainMenuItem;
import app.logbook2.JumpDao;
import app.logbook2.SummaryLoader;

/** Menu tab -> Settings: units, theme, language, storage dialog, previous freefall time, version. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static SettingsFragment open(Intent intent) {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        return (SettingsFragment) a.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    /** Taps the list preference and picks the entry of value in its dialog. */
    public static void choose(SettingsFragment f, String key, String value) {
        ListPreference preference = f.findPreference(key);
        preference.performClick();
        idle();
        // findIndexOfValue gives -1 for a value that is not among the entries; the index serves as
        // both position and id of the click.
        int index = preference.findIndexOfValue(value);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
        idle();
    }

    /** Opens the previous freefall time dialog of the settings screen. */
    public static AlertDialog freefallDialog(SettingsFragment f) {
        f.findPreference("freefall_time").performClick();
        idle();
        // The preference library shows its dialogs in the fragment's parent manager under this
        // tag, so the dialog is found there after idling.
        return (AlertDialog) ((DialogFragment) f.getParentFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG")).getDialog();
    }

    @Test
    public void settingsFromMenu() {
        // Settings is reached through WingLoadCalculatorTest.openFromMenu, which returns the
        // intent the main screen started.
        Intent intent = WingLoadCalculatorTest.openFromMenu(MainMenuItem.Settings);
        ActivityController<SettingsActivity> first = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        SettingsFragment f = (SettingsFragment) first.get().getSupportFragmentManager().findFragmentById(R.id.settings_container);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(f.requireContext());
        assertEquals("2.2.4b", f.findPreference("version").getSummary());
        // The storage choice starts disabled under the default storage state and is enabled once
        // storage reports as mounted.
        assertFalse(f.findPreference("storage_location").isEnabled());

        choose(f, "unit_of_measure", "Metric");
        LogEntry2 jump = new LogEntry2();
        // initJump takes the altitude unit from the unit preference just set.
        new JumpDao(f.requireContext()).initJump(jump);
        assertEquals(DistanceUnit.Meters, jump.getAltitudeUnit());
        assertEquals(DistanceUnit.Meters, new SummaryLoader(f.requireContext()).load().getDistanceUnit());
        WingLoadCalculatorActivity wing = Robolectric.buildActivity(WingLoadCalculatorActivity.class).setup().get();
        // The calculator picks up the unit too, naming kilograms under metric.
        assertEquals("Jumper weight (Kilograms)", ((TextView) wing.findViewById(R.id.jumper_weight_label)).getText().toString());

        AlertDialog dialog = freefallDialog(f);
        ((EditText) dialog.findViewById(R.id.hoursText)).setText("1");
        ((EditText) dialog.findViewById(R.id.minutesText)).setText("2");
        ((EditText) dialog.findViewById(R.id.secondsText)).setText("5");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // 1 hour, 2 minutes and 5 seconds are stored as 3600 + 120 + 5 = 3725 seconds under
        // freefall_time.
        assertEquals(3725, prefs.getInt("freefall_time", 0));
        assertEquals(3725, new SummaryLoader(f.requireContext()).load().getTotalFreefallSeconds());

        // Storage: Cancel, or dismissing the dialog, flips the choice back.
        first.pause().stop().destroy();
        // With the first screen destroyed, storage is reported as mounted before the next screen
        // is built from the same intent.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        f = open(intent);
        assertTrue(f.findPreference("storage_location").isEnabled());
        // Choosing External asks for confirmation; its neutral button, pressed next, is Cancel and
        // puts the choice back to Internal.
        choose(f, "storage_location", "External");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals("Internal", prefs.getString("storage_location", null));
        assertEquals("2.2.4b", f.findPreference("version").getSummary());
        choose(f, "storage_location", "External");
        // Cancelling the dialog, instead of pressing a button, reverts the choice as well.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertEquals("Internal", prefs.getString("storage_location", null));

        // Language and theme apply at once and restart the main and settings screens.
        Activity screen = f.requireActivity();
        // screen was taken just before this, since the choice finishes it and its recorded starts
        // are read afterwards.
        choose(f, "locale_override", "de");
        assertEquals("de", Locale.getDefault().getLanguage());
        assertTrue(screen.isFinishing());
        // Restarts come in order: the settings screen first, then the main screen.
        assertEquals(SettingsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(SkyDiveLog2.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // A freshly built main screen shows the new language in its configuration and its tab
        // titles.
        SkyDiveLog2 main = Robolectric.setupActivity(SkyDiveLog2.class);
        assertEquals("de", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Sprünge", ((ViewPager) main.findViewById(R.id.mainPager)).getAdapter().getPageTitle(0));
        // The language list offers three entries.
        assertEquals(3, ((ListPreference) f.findPreference("locale_override")).getEntries().length);
        // f belongs to the finishing screen but still works, so switching back and the theme
        // change both go through it.
        choose(f, "locale_override", "en");
        main = Robolectric.setupActivity(SkyDiveLog2.class);
        assertEquals("Jumps", ((ViewPager) main.findViewById(R.id.mainPager)).getAdapter().getPageTitle(0));
        // Dark sets night mode on for the whole app and restarts the same two screens, read next
        // from screen's queue after the two already taken.
        choose(f, "theme", "Dark");
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(SettingsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(SkyDiveLog2.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
