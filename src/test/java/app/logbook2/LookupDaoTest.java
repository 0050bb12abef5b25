/*
 * Tests rules shared by LocationDao, AircraftDao and SkydiveTypeDao, whose entries here are
 * LogEntryBackup, LogEntry and Canopy. Helpers build unsaved entries; jumpUsing writes raw
 * log_entry rows with SQL so jump counts can be checked without JumpDao; named finds an entry by
 * name in a list of any of the three types. One test shows the home or default flag moving to the
 * entry most recently inserted or saved with it set. The other shows deactivating or retiring
 * hiding an entry from the active list while it keeps its row and counts its jumps.
 */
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

    /**
     * The entry has no id until insert; the tests read it back with getId afterwards.
     */
    private static LogEntryBackup location(String name, boolean home) {
        LogEntryBackup l = new LogEntryBackup();
        l.setName(name);
        l.setHome(home);
        return l;
    }

    private static LogEntry plane(String name, boolean isDefault) {
        LogEntry a = new LogEntry();
        a.setName(name);
        a.setDefault(isDefault);
        return a;
    }

    private static Canopy type(String name, boolean isDefault) {
        Canopy t = new Canopy();
        t.setName(name);
        t.setDefault(isDefault);
        return t;
    }

    @Test
    public void onlyOneHomeOrDefaultStays() {
        LogEntryBackup a = location("A", true);
        locations.insert(a);
        locations.insert(location("B", true));
        assertEquals("B", locations.findHome().getName());
        // Inserting B with the flag cleared A's stored flag.
        assertFalse(locations.findById(a.getId()).isHome());
        // a still has isHome true in memory, so saving it takes the home flag back from B.
        locations.save(a);
        assertEquals("A", locations.findHome().getName());
        assertFalse(locations.findByName("B").isHome());

        LogEntry p = plane("P", true);
        aircraft.insert(p);
        aircraft.insert(plane("Q", true));
        assertEquals("Q", aircraft.findDefault().getName());
        aircraft.save(p);
        assertEquals("P", aircraft.findDefault().getName());
        assertFalse(aircraft.findByName("Q").isDefault());

        Canopy t = type("T", true);
        types.addSkydiveType(t);
        types.addSkydiveType(type("U", true));
        assertEquals("U", types.findDefaultType().getName());
        types.saveSkydiveType(t);
        assertEquals("T", types.findDefaultType().getName());
        assertFalse(types.findTypeByName("U").isDefault());
        // Saving an entry without the flag leaves the current default alone.
        types.saveSkydiveType(types.findTypeByName("U"));
        assertEquals("T", types.findDefaultType().getName());
    }

    /**
     * Only jump_number, date, altitude_unit, cutaway and one reference column are filled; column
     * is joined into the SQL text, and the number and id are bound as parameters.
     */
    private void jumpUsing(int number, String column, int id) {
        new LogbookDatabaseHelper(context).getWritableDatabase().execSQL(
                "insert into log_entry (jump_number, date, altitude_unit, cutaway, " + column
                        + ") values (?, '2024-01-01 10:00:00', 'Feet', 0, ?)",
                new Object[] {number, id});
    }

    /**
     * A raw List so that any of the three entry types can be passed; anything not LogEntry or
     * LogEntryBackup is cast to Canopy.
     */
    private static boolean named(List items, String name) {
        for (Object o : items) {
            String n = o instanceof LogEntry ? ((LogEntry) o).getName()
                    : o instanceof LogEntryBackup ? ((LogEntryBackup) o).getName() : ((Canopy) o).getName();
            if (name.equals(n)) return true;
        }
        return false;
    }

    @Test
    public void deactivateKeepsTheRowAndItsJumpCount() {
        LogEntryBackup l = location("Drop zone", false);
        l.setPreviousJumpCount(5);
        locations.insert(l);
        LogEntry p = plane("Otter", false);
        p.setPreviousJumpCount(5);
        aircraft.insert(p);
        Canopy t = type("Swoop", false);
        t.setPreviousJumpCount(5);
        types.addSkydiveType(t);
        // Two rows point at the location, one at the aircraft, one at the type; the row using
        // p.getId() + 1 refers to a different aircraft id and does not count for p. Jump numbers
        // repeat across these rows.
        jumpUsing(1, "location", l.getId());
        jumpUsing(2, "location", l.getId());
        jumpUsing(2, "aircraft", p.getId());
        jumpUsing(3, "skydive_type", t.getId());
        jumpUsing(3, "aircraft", p.getId() + 1);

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
        assertEquals(7, locations.findById(l.getId()).getTotalJumps());
        // 5 previous plus 1; the location above is 5 plus 2 = 7.
        assertEquals(6, aircraft.findById(p.getId()).getTotalJumps());
        assertEquals(6, types.findTypeById(t.getId()).getTotalJumps());
    }
}
