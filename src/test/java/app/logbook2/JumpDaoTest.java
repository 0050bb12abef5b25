/*
 * Tests JumpDao's jump numbering and its round trip of every stored field, with data written into
 * the Robolectric database. The static rig and location helpers save an active entry through its
 * own DAO so it has an id. describe flattens a jump into one string so a whole jump compares in
 * one assertion. The first test shows createNextJump filling an empty logbook from settings and
 * default rows, then copying the highest-numbered jump. The second writes, reads, updates and
 * deletes one jump.
 */
package app.logbook2;

import static org.junit.Assert.*;

import android.content.Context;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.GregorianCalendar;

import app.logbook.*;

/** Jump numbering (initJump, createNextJump) and the jump write/read round trip. */
@RunWith(RobolectricTestRunner.class)
public class JumpDaoTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final JumpDao dao = new JumpDao(context);

    public static Rig rig(Context context, String name, boolean primary) {
        Rig rig = new Rig();
        rig.setName(name);
        rig.setActive(true);
        rig.setPrimary(primary);
        new RigRepository(context).addRig(rig);
        return rig;
    }

    /**
     * The home flag makes this location the one used for the first jump of an empty logbook.
     */
    public static LogEntryBackup location(Context context, String name, boolean home) {
        LogEntryBackup location = new LogEntryBackup();
        location.setName(name);
        location.setActive(true);
        location.setHome(home);
        new LocationDao(context).insert(location);
        return location;
    }

    /** Every stored value of a jump; type, location, aircraft and rigs by id. */
    private static String describe(LogEntry2 jump) {
        // The string is compared whole, so the order of fields, rigs and images is part of what
        // must match.
        StringBuilder text = new StringBuilder(jump.getJumpNumber() + " " + jump.getDate() + " " + jump.getAltitudeUnit()
                + " " + jump.getExitAltitude() + " " + jump.getDeploymentAltitude() + " " + jump.getFreefallSeconds() + " "
                + jump.getDistanceToTarget() + " " + jump.isCutaway() + " " + jump.getNotes() + " " + jump.getUniqueId() + " "
                + jump.getSkydiveType().getId() + " " + jump.getLocation().getId() + " " + jump.getAircraft().getId());
        // getRigs and getImages are iterated as plain Objects, hence the casts.
        for (Object rig : jump.getRigs()) text.append(" rig ").append(((Rig) rig).getId());
        for (Object image : jump.getImages()) {
            PhotoAttachment photo = (PhotoAttachment) image;
            text.append(" ").append(photo.getImageType()).append(" ").append(photo.getFilename()).append(" ").append(photo.getMd5());
        }
        return text.toString();
    }

    /**
     * The file name is the md5 plus ".jpg", e.g. "p" gives "p.jpg"; no owning jump id is set here.
     */
    private static PhotoAttachment image(ImageType type, String md5) {
        PhotoAttachment image = new PhotoAttachment();
        image.setImageType(type);
        image.setFilename(md5 + ".jpg");
        image.setMd5(md5);
        return image;
    }

    @Test
    public void numbersNewJumpsAndCopiesTheLatest() {
        // The stored 13000 and 3500 appear as exit and deployment altitude of the first jump.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("exit_alt", 13000).putInt("deploy_alt", 3500).commit();
        int home = location(context, "Home DZ", true).getId();
        LogEntryBackup away = location(context, "Away DZ", false);
        // findById(3) and findTypeById(4) return rows with no insert, so these rows already exist
        // in a fresh database; they are marked default here.
        LogEntry aircraft = new AircraftDao(context).findById(3);
        aircraft.setDefault(true);
        new AircraftDao(context).save(aircraft);
        Canopy type = new SkydiveTypeDao(context).findTypeById(4);
        type.setDefault(true);
        new SkydiveTypeDao(context).saveSkydiveType(type);
        int primary = rig(context, "Main", true).getId();
        Rig spare = rig(context, "Spare", false);

        // Empty logbook: jump 1 with the settings' altitudes, unit and defaults; only primary rigs
        LogEntry2 first = dao.createNextJump();
        // Reading left to right: number 1, the jump's own date, Feet, 13000, 3500, 0 freefall
        // seconds, 0 distance, not cutaway, null notes and unique id, type 4, the home location,
        // aircraft 3, and only the primary rig, not the spare.
        assertEquals("1 " + first.getDate() + " Feet 13000 3500 0 0 false null null 4 " + home + " 3 rig " + primary,
                describe(first));

        // Changes that createNextJump should copy (location, rigs) or leave out (images,
        // signature).
        first.setJumpNumber(41);
        first.setLocation(away);
        first.getRigs().add(spare);
        first.getImages().add(image(ImageType.Photo, "p"));
        // GregorianCalendar months count from 0, so 0 is January.
        first.setLastSignature(new GregorianCalendar(2024, 0, 31).getTime());
        dao.insert(first);
        // initJump numbers after the highest jump number; a lower number saved later is not the latest
        LogEntry2 older = new LogEntry2();
        dao.initJump(older);
        // 41 + 1.
        assertEquals(42, older.getJumpNumber());
        // Jump 7 is inserted after jump 41, but next is still numbered 42 and copies jump 41's
        // away location and two rigs.
        older.setJumpNumber(7);
        dao.insert(older);

        LogEntry2 next = dao.createNextJump();
        assertEquals(42, next.getJumpNumber());
        assertEquals(away.getId(), next.getLocation().getId());
        assertEquals(2, next.getRigs().size());
        assertTrue(next.getImages().isEmpty());
        // the latest jump was signed; the copy is not
        assertNull(next.getLastSignature());
        assertNotEquals(first.getUniqueId(), next.getUniqueId());
    }

    @Test
    public void writesAndReadsBackAJump() {
        LogEntry2 jump = new LogEntry2();
        dao.initJump(jump);
        jump.setJumpNumber(5);
        // Month 4 is May, since months count from 0.
        jump.setDate(new GregorianCalendar(2020, 4, 17).getTime());
        jump.setAltitudeUnit(DistanceUnit.Meters);
        jump.setExitAltitude(4000);
        jump.setDeploymentAltitude(1000);
        jump.setFreefallSeconds(59);
        jump.setDistanceToTarget(12);
        jump.setCutaway(true);
        jump.setNotes("Two-way");
        jump.setSkydiveType(new SkydiveTypeDao(context).findTypeById(2));
        jump.setLocation(location(context, "Away DZ", false));
        jump.setAircraft(new AircraftDao(context).findById(5));
        jump.getRigs().add(rig(context, "Main", false));
        jump.getImages().add(image(ImageType.Diagram, "d"));
        int id = dao.insert(jump);

        LogEntry2 read = dao.findJump(id);
        assertEquals(id, read.getId());
        // Every field, including rigs and images, reads back as written.
        assertEquals(describe(jump), describe(read));

        // update writes a cleared altitude as null and replaces the rigs
        read.setExitAltitude(null);
        read.setCutaway(false);
        read.getRigs().clear();
        dao.update(read);
        assertEquals(describe(read), describe(dao.findJump(id)));

        // After delete the jump row is gone and loadAllImages is empty, so the image row went with
        // it.
        dao.delete(read);
        assertNull(dao.findJump(id));
        assertTrue(dao.loadAllImages().isEmpty());
    }
}
