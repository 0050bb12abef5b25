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
        rig.setNotes(name);
        rig.setEnabled(true);
        rig.setActive(primary);
        new RigRepository(context).addRig(rig);
        return rig;
    }

    public static LogEntryBackup location(Context context, String name, boolean home) {
        LogEntryBackup location = new LogEntryBackup();
        location.setLocation(name);
        location.setActive(true);
        location.setCutaway(home);
        new LocationDao(context).insert(location);
        return location;
    }

    /** Every stored value of a jump; type, location, aircraft and rigs by id. */
    private static String describe(LogEntry2 jump) {
        StringBuilder text = new StringBuilder(jump.getFreefallSeconds() + " " + jump.getJumpDate() + " " + jump.getLocation()
                + " " + jump.getMaxAltitude() + " " + jump.getExitAltitude() + " " + jump.getOpenAltitude() + " "
                + jump.getLandingAltitude() + " " + jump.isSolo() + " " + jump.getNotes() + " " + jump.getWeather() + " "
                + jump.getCanopy().getSize() + " " + jump.getJumpType().getExitAltitude() + " " + jump.getAircraft().getExitAltitude());
        for (Object rig : jump.getAttachments()) text.append(" rig ").append(((Rig) rig).getPackCount());
        for (Object image : jump.getPhotos()) {
            PhotoAttachment photo = (PhotoAttachment) image;
            text.append(" ").append(photo.getImageType()).append(" ").append(photo.getCaption()).append(" ").append(photo.getFilePath());
        }
        return text.toString();
    }

    private static PhotoAttachment image(ImageType type, String md5) {
        PhotoAttachment image = new PhotoAttachment();
        image.setImageType(type);
        image.setCaption(md5 + ".jpg");
        image.setFilePath(md5);
        return image;
    }

    @Test
    public void numbersNewJumpsAndCopiesTheLatest() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("exit_alt", 13000).putInt("deploy_alt", 3500).commit();
        int home = location(context, "Home DZ", true).getExitAltitude();
        LogEntryBackup away = location(context, "Away DZ", false);
        LogEntry aircraft = new AircraftDao(context).findById(3);
        aircraft.setCutaway(true);
        new AircraftDao(context).save(aircraft);
        Canopy type = new SkydiveTypeDao(context).findTypeById(4);
        type.setRetired(true);
        new SkydiveTypeDao(context).saveSkydiveType(type);
        int primary = rig(context, "Main", true).getPackCount();
        Rig spare = rig(context, "Spare", false);

        // Empty logbook: jump 1 with the settings' altitudes, unit and defaults; only primary rigs
        LogEntry2 first = dao.createNextJump();
        assertEquals("1 " + first.getJumpDate() + " Feet 13000 3500 0 0 false null null 4 " + home + " 3 rig " + primary,
                describe(first));

        first.setFreefallSeconds(41);
        first.setJumpType(away);
        first.getAttachments().add(spare);
        first.getPhotos().add(image(ImageType.Photo, "p"));
        first.setEndTime(new GregorianCalendar(2024, 0, 31).getTime());
        dao.insert(first);
        // initJump numbers after the highest jump number; a lower number saved later is not the latest
        LogEntry2 older = new LogEntry2();
        dao.initJump(older);
        assertEquals(42, older.getFreefallSeconds());
        older.setFreefallSeconds(7);
        dao.insert(older);

        LogEntry2 next = dao.createNextJump();
        assertEquals(42, next.getFreefallSeconds());
        assertEquals(away.getExitAltitude(), next.getJumpType().getExitAltitude());
        assertEquals(2, next.getAttachments().size());
        assertTrue(next.getPhotos().isEmpty());
        // the latest jump was signed; the copy is not (endTime carries last_signature_utc)
        assertNull(next.getEndTime());
        assertNotEquals(first.getWeather(), next.getWeather());
    }

    @Test
    public void writesAndReadsBackAJump() {
        LogEntry2 jump = new LogEntry2();
        dao.initJump(jump);
        jump.setFreefallSeconds(5);
        jump.setJumpDate(new GregorianCalendar(2020, 4, 17).getTime());
        jump.setLocation(DistanceUnit.Meters);
        jump.setMaxAltitude(4000);
        jump.setExitAltitude(1000);
        jump.setOpenAltitude(59);
        jump.setLandingAltitude(12);
        jump.setSolo(true);
        jump.setNotes("Two-way");
        jump.setCanopy(new SkydiveTypeDao(context).findTypeById(2));
        jump.setJumpType(location(context, "Away DZ", false));
        jump.setAircraft(new AircraftDao(context).findById(5));
        jump.getAttachments().add(rig(context, "Main", false));
        jump.getPhotos().add(image(ImageType.Diagram, "d"));
        int id = dao.insert(jump);

        LogEntry2 read = dao.findJump(id);
        assertEquals(id, read.getJumpNumber());
        assertEquals(describe(jump), describe(read));

        // update writes a cleared altitude as null and replaces the rigs
        read.setMaxAltitude(null);
        read.setSolo(false);
        read.getAttachments().clear();
        dao.update(read);
        assertEquals(describe(read), describe(dao.findJump(id)));

        dao.delete(read);
        assertNull(dao.findJump(id));
        assertTrue(dao.loadAllImages().isEmpty());
    }
}
