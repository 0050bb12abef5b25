package app.logbook2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.logbook.Canopy;
import app.logbook.LogEntry;
import app.logbook.LogEntryBackup;
import app.logbook.LogbookDatabaseHelper;

/** Rules of the location, aircraft and skydive type DAOs: one home / default, deactivate, jump counts. */
@RunWith(RobolectricTestRunner.class)
public class LookupDaoTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final LocationDao locations = new LocationDao(context);
    private final AircraftDao aircraft = new AircraftDao(context);
    private final SkydiveTypeDao types = new SkydiveTypeDao(context);

    private static LogEntryBackup location(String name, boolean home) {
        LogEntryBackup l = new LogEntryBackup();
        l.setLocation(name);
        l.setCutaway(home);
        return l;
    }

    private static LogEntry plane(String name, boolean isDefault) {
        LogEntry a = new LogEntry();
        a.setLocation(name);
        a.setCutaway(isDefault);
        return a;
    }

    private static Canopy type(String name, boolean isDefault) {
        Canopy t = new Canopy();
        t.setModel(name);
        t.setRetired(isDefault);
        return t;
    }

    @Test
    public void onlyOneHomeOrDefaultStays() {
        LogEntryBackup a = location("A", true);
        locations.insert(a);
        locations.insert(location("B", true));
        assertEquals("B", locations.findHome().getLocation());
        assertFalse(locations.findById(a.getExitAltitude()).isCutaway());
        locations.save(a);
        assertEquals("A", locations.findHome().getLocation());
        assertFalse(locations.findByName("B").isCutaway());

        LogEntry p = plane("P", true);
        aircraft.insert(p);
        aircraft.insert(plane("Q", true));
        assertEquals("Q", aircraft.findDefault().getLocation());
        aircraft.save(p);
        assertEquals("P", aircraft.findDefault().getLocation());
        assertFalse(aircraft.findByName("Q").isCutaway());

        Canopy t = type("T", true);
        types.addSkydiveType(t);
        types.addSkydiveType(type("U", true));
        assertEquals("U", types.findDefaultType().getModel());
        types.saveSkydiveType(t);
        assertEquals("T", types.findDefaultType().getModel());
        assertFalse(types.findTypeByName("U").isRetired());
        // Saving an entry without the flag leaves the current default alone.
        types.saveSkydiveType(types.findTypeByName("U"));
        assertEquals("T", types.findDefaultType().getModel());
    }

    private void jumpUsing(int number, String column, int id) {
        new LogbookDatabaseHelper(context).getWritableDatabase().execSQL(
                "insert into log_entry (jump_number, date, altitude_unit, cutaway, " + column
                        + ") values (?, '2024-01-01 10:00:00', 'Feet', 0, ?)",
                new Object[] {number, id});
    }

    private static boolean named(List items, String name) {
        for (Object o : items) {
            String n = o instanceof LogEntry ? ((LogEntry) o).getLocation()
                    : o instanceof LogEntryBackup ? ((LogEntryBackup) o).getLocation() : ((Canopy) o).getModel();
            if (name.equals(n)) return true;
        }
        return false;
    }

    @Test
    public void deactivateKeepsTheRowAndItsJumpCount() {
        LogEntryBackup l = location("Drop zone", false);
        l.setOpeningSeconds(5);
        locations.insert(l);
        LogEntry p = plane("Otter", false);
        p.setOpeningSeconds(5);
        aircraft.insert(p);
        Canopy t = type("Swoop", false);
        t.setMaxJumps(5);
        types.addSkydiveType(t);
        jumpUsing(1, "location", l.getExitAltitude());
        jumpUsing(2, "location", l.getExitAltitude());
        jumpUsing(2, "aircraft", p.getExitAltitude());
        jumpUsing(3, "skydive_type", t.getSize());
        jumpUsing(3, "aircraft", p.getExitAltitude() + 1);

        locations.deactivate(l);
        aircraft.deactivate(p);
        types.retireSkydiveType(t);

        assertFalse(named(locations.findActive(), "Drop zone"));
        assertTrue(named(locations.findAll(), "Drop zone"));
        assertFalse(named(aircraft.findActive(), "Otter"));
        assertTrue(named(aircraft.findAll(), "Otter"));
        assertFalse(named(types.listActiveTypes(), "Swoop"));
        assertTrue(named(types.listAllTypes(), "Swoop"));
        // Previous jumps plus the jumps that use the entry.
        assertEquals(7, locations.findById(l.getExitAltitude()).getTotalSeconds());
        assertEquals(6, aircraft.findById(p.getExitAltitude()).getTotalSeconds());
        assertEquals(6, types.findTypeById(t.getSize()).getTotalJumps());
    }
}
