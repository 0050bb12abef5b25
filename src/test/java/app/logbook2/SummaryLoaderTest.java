/*
 * Tests SummaryLoader's totals over jumps written straight into log_entry with SQL, some in feet
 * and one in metres, plus freefall time and cutaways stored in SettingsStore. The same data is
 * loaded once with the default imperial setting and once with metric. The expected values come
 * from adding the settings values to the logged jumps and converting each altitude to the display
 * unit before summing, rounded to whole units.
 */
package app.logbook2;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.logbook.DistanceUnit;
import app.logbook.JumpProfile;
import app.logbook.LogbookDatabaseHelper;
import app.logbook.UnitSystem;

/** SummaryLoader's sums over jumps kept in feet and in metres, read in either unit. */
@RunWith(RobolectricTestRunner.class)
public class SummaryLoaderTest {

    @Test
    public void sumsInFeetAndInMetres() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = new LogbookDatabaseHelper(context).getWritableDatabase();
        String insert = "insert into log_entry (jump_number, date, altitude_unit, exit_altitude,"
                + " deployment_altitude, freefall_time_seconds, cutaway) values (?, ?, ?, ?, ?, ?, ?)";
        // Values follow the column order: number, date, unit, exit, deployment, freefall seconds,
        // cutaway flag.
        db.execSQL(insert, new Object[] {1, "2024-05-01", "Feet", 13000, 3000, 60, 1});
        db.execSQL(insert, new Object[] {2, "2024-05-03", "Meters", 4000, 1000, 50, 0});
        // Highest number but not the latest date; no deployment (0) and no freefall time entered.
        db.execSQL(insert, new Object[] {5, "2024-05-02", "Feet", 2000, 0, null, 0});
        // Jump 1 signed twice still counts once.
        db.execSQL("insert into log_entry_signature (log_entry, signature) values (1, 1), (1, 2)");
        // The helper's connection is closed before SummaryLoader reads the data.
        db.close();
        SettingsStore settings = new SettingsStore(context);
        // These settings are added on top of the logged jumps: freefall 100 s and 2 cutaways.
        settings.setFreefallTime(100);
        settings.setCutaways(2);

        JumpProfile feet = new SummaryLoader(context).load();
        assertEquals(DistanceUnit.Feet, feet.getDistanceUnit());
        assertEquals(3, feet.getJumpCount());
        // Highest jump number is 5, though jump 2 on 2024-05-03 is the latest by date.
        assertEquals(5, feet.getHighestJumpNumber());
        // 60 + 50, with nothing for jump 5, plus 100 from settings.
        assertEquals(210, feet.getTotalFreefallSeconds());
        assertEquals(60, feet.getLongestFreefallSeconds());
        assertEquals(LogbookDatabaseHelper.parseDate("2024-05-03"), feet.getLastJumpDate());
        // One logged cutaway plus 2 from settings.
        assertEquals(3, feet.getCutawayCount());
        // Only jump 1 is signed.
        assertEquals(1, feet.getSignedJumpCount());
        assertEquals(13123, feet.getHighestExitAltitude());      // 4000 m
        assertEquals(3000, feet.getLowestDeploymentAltitude());    // the 0 is not a deployment
        assertEquals(21843, feet.getTotalFreefallDistance()); // 10000 + 2000 ft + 3000 m

        settings.setUnitOfMeasure(UnitSystem.Metric);
        JumpProfile metres = new SummaryLoader(context).load();
        assertEquals(DistanceUnit.Meters, metres.getDistanceUnit());
        assertEquals(4000, metres.getHighestExitAltitude());
        // Lower than the metric jump's own 1000 m.
        assertEquals(914, metres.getLowestDeploymentAltitude());     // 3000 ft
        // 12000 ft is 3657.6 m; plus 3000 m gives 6657.6, rounded to 6658.
        assertEquals(6658, metres.getTotalFreefallDistance());  // 12000 ft + 3000 m
        // Seconds do not depend on the unit.
        assertEquals(210, metres.getTotalFreefallSeconds());
    }
}
