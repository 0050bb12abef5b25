/*
 * Checks the Summary tab of the main activity against a fresh logbook and then against jumps
 * logged straight through the data-access classes. The first test also follows the details button
 * into the extended summary. Because jumps are written to the store rather than entered in the UI,
 * the activity is paused and resumed before the tab is read again. Tab texts are compared as one
 * flattened string built by texts and collect, which walk the view tree depth first. Each expected
 * value is traced from the logged numbers.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pellatix.SkyDiveLog2;
import org.pellatix.SummaryExtendedActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import app.logbook.DistanceUnit;
import app.logbook.LogEntry;
import app.logbook.LogEntry2;
import app.logbook.LogEntryBackup;
import app.logbook.LogbookDatabaseHelper;
import app.logbook.Rig;
import app.logbook.UnitSystem;
import app.logbook.Vendor;
import app.logbook2.AircraftDao;
import app.logbook2.JumpDao;
import app.logbook2.LocationDao;
import app.logbook2.RigRepository;
import app.logbook2.SettingsStore;
import app.logbook2.SignatureDao;
import app.logbook2.SkydiveTypeDao;
import org.pellatix.R;

/** The Summary tab before and after logging jumps, then its details. */
@RunWith(RobolectricTestRunner.class)
public class SummaryFragmentTest {

    @Test
    public void summaryTabThenDetails() {
        ActivityController<SkyDiveLog2> controller = Robolectric.buildActivity(SkyDiveLog2.class).setup();
        SkyDiveLog2 main = controller.get();
        View summary = openSummaryTab(main);
        // A new logbook shows zero for every count, "-" for the latest jump, and the units of the
        // default setting.
        assertEquals("[Number of jumps, 0, Highest jump number, 0, Total freefall time, 0 min 0 s,"
                + " Total freefall distance, 0.0 miles, Highest exit altitude, 0 Feet,"
                + " Lowest deployment altitude, 0 Feet, Longest freefall, 0 seconds, Latest jump, -,"
                + " Cutaways, 0, Signed jumps, 0]", texts(summary));
        // The details button stays hidden while there are no jumps.
        assertEquals(View.INVISIBLE, summary.findViewById(R.id.summaryDetailsButton).getVisibility());

        // This previous freefall time of 600 s is added to the logged freefall seconds in the
        // total below.
        new SettingsStore(main).setFreefallTime(600);
        LogEntryBackup eloy = new LogEntryBackup();
        eloy.setActive(true);
        eloy.setName("Eloy");
        // Previous jump counts on the location, aircraft and rig are added to the logged jumps in
        // the details tables, not in the main summary.
        eloy.setPreviousJumpCount(5);
        new LocationDao(main).insert(eloy);
        LogEntry otter = new AircraftDao(main).findByName("Twin Otter");
        otter.setPreviousJumpCount(7);
        new AircraftDao(main).save(otter);
        Rig rig = new Rig();
        rig.setActive(true);
        // The rig is archived, yet the details table below still counts it (10 previous + 2 logged
        // = 12).
        rig.setArchived(true);
        rig.setName("Old rig");
        rig.setPreviousJumpCount(10);
        new RigRepository(main).addRig(rig);

        int first = logJump(main, "2024-05-01", DistanceUnit.Feet, 13000, 3000, 60, false, eloy, otter, rig);
        logJump(main, "2024-05-02", DistanceUnit.Feet, 14000, 2500, 65, true, eloy, otter, rig);
        // The third jump is in meters with no aircraft and no rig, so the aircraft and rig counts
        // only get the first two jumps.
        logJump(main, "2024-05-03", DistanceUnit.Meters, 4000, 1000, 55, false, eloy, null, null);
        Vendor signature = new Vendor();
        signature.setFilename("sig.jpg");
        signature.setMd5("sig");
        signature.setLicense("D-1234");
        // Signs only the first jump, using the id returned by logJump, so Signed jumps becomes 1.
        new SignatureDao(main).saveSignature(signature, Collections.singletonList(first));

        // Pausing and resuming, then draining the main looper, comes before the tab is read again,
        // because the jumps were written behind the activity's back.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // 10000 + 11500 ft + 3000 m = 31343 ft; 180 s + 600 s previous freefall time.
        assertEquals("[Number of jumps, 3, Highest jump number, 3, Total freefall time, 13 min 0 s,"
                + " Total freefall distance, 5.9 miles, Highest exit altitude, 14,000 Feet,"
                + " Lowest deployment altitude, 2,500 Feet, Longest freefall, 65 seconds,"
                + " Latest jump, May 3, 2024, Cutaways, 1, Signed jumps, 1]", texts(summary));

        // The button is now visible because jumps exist, and a click starts the extended summary,
        // which is captured rather than launched.
        summary.findViewById(R.id.summaryDetailsButton).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(SummaryExtendedActivity.class.getName(), details.getComponent().getClassName());
        // The captured intent is replayed into a new SummaryExtendedActivity so its tables can be
        // read.
        SummaryExtendedActivity extended = Robolectric.buildActivity(SummaryExtendedActivity.class, details).setup().get();
        // 7 previous + 2 logged jumps for the aircraft. The location gets 5 + 3 = 8, and the type,
        // with no previous count, gets 3.
        assertEquals("[Aircraft, Jumps, Twin Otter, 9]", texts(extended.findViewById(R.id.aircraftCountTable)));
        assertEquals("[Location, Jumps, Eloy, 8]", texts(extended.findViewById(R.id.locationCountTable)));
        assertEquals("[Skydive type, Jumps, Freefly, 3]", texts(extended.findViewById(R.id.skydiveTypeCountTable)));
        assertEquals("[Rig, Jumps, Old rig, 12]", texts(extended.findViewById(R.id.rigCountTable)));
    }

    /** Hours appear once the total reaches an hour; metric distances are shown in km. */
    @Test
    public void hoursAndKilometres() {
        SkyDiveLog2 main = Robolectric.setupActivity(SkyDiveLog2.class);
        new SettingsStore(main).setUnitOfMeasure(UnitSystem.Metric);
        // 3600 + 120 + 5 = 3725 s, which the tab formats as 1 h 2 min 5 s once the total reaches
        // an hour.
        new SettingsStore(main).setFreefallTime(3600 + 120 + 5);
        // A freefall of 0 s adds nothing, and 4300 - 1000 = 3300 m of freefall distance shows as
        // 3.3 km.
        logJump(main, "2024-05-03", DistanceUnit.Meters, 4300, 1000, 0, false, null, null, null);
        View summary = openSummaryTab(main);
        assertEquals("1 h 2 min 5 s", ((TextView) summary.findViewById(R.id.deploymentTimeText)).getText().toString());
        assertEquals("3.3 km", ((TextView) summary.findViewById(R.id.delayAltitudeText)).getText().toString());
        assertEquals("4,300 Meters", ((TextView) summary.findViewById(R.id.speedText)).getText().toString());
    }

    /**
     * Returns the root view of the SummaryFragment after switching the pager to it.
     */
    private static View openSummaryTab(SkyDiveLog2 main) {
        ((ViewPager) main.findViewById(R.id.mainPager)).setCurrentItem(2);
        // Draining the looper lets the pager attach the fragment before it is searched for.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SummaryFragment) {
                return fragment.getView();
            }
        }
        // Fails the test outright when no SummaryFragment is attached.
        throw new AssertionError("no Summary tab");
    }

    /**
     * Builds and inserts one jump, returning the new jump's id. A null location, aircraft or rig
     * leaves that link unset.
     */
    private static int logJump(SkyDiveLog2 main, String date, DistanceUnit unit, int exit, int deployment,
            int freefall, boolean cutaway, LogEntryBackup location, LogEntry aircraft, Rig rig) {
        JumpDao jumps = new JumpDao(main);
        LogEntry2 jump = new LogEntry2();
        // initJump comes first so its defaults are filled in before the fields below overwrite
        // them.
        jumps.initJump(jump);
        jump.setDate(LogbookDatabaseHelper.parseDate(date));
        jump.setAltitudeUnit(unit);
        jump.setExitAltitude(exit);
        jump.setDeploymentAltitude(deployment);
        jump.setFreefallSeconds(freefall);
        jump.setCutaway(cutaway);
        jump.setLocation(location);
        jump.setAircraft(aircraft);
        // Every logged jump gets the Freefly type, which is why the type table shows a single row.
        jump.setSkydiveType(new SkydiveTypeDao(main).findTypeByName("Freefly"));
        // A null rig adds nothing to the jump's rig list.
        if (rig != null) {
            jump.getRigs().add(rig);
        }
        return jumps.insert(jump);
    }

    /**
     * Flattens all TextView texts under a view into a list-like string, for example "[Aircraft,
     * Jumps, ...]".
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        // Drops the leading ", " that collect puts before the first text. An empty walk gives
        // "[]".
        return "[" + out.substring(Math.min(2, out.length())) + "]";
    }

    /**
     * Depth-first walk in child order. Views that are neither a TextView nor a ViewGroup add
     * nothing.
     */
    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(", ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
