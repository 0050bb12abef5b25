/*
 * Builds old-format logbook databases by hand under the app's database name. It then opens them
 * through the app and checks what the upgrade to version 4 leaves behind. The first test covers a
 * version 1 file: ids and timestamps on every row, image blobs moved into MD5-named JPEG files,
 * settings and history moved into shared preferences, and jumps still listed with their links. The
 * other tests cover a jump with two signatures and a version 3 file that must only gain
 * previous_jump_count. Each old database is closed before the app opens it.
 */
package app.logbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pellatix.SkyDiveLog2;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

import javax.imageio.ImageIO;

import app.csvimport.LogbookFileManager;
import org.pellatix.R;

/** The app opened on an old logbook file walks it to version 4. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    /**
     * Encodes a 2x2 RGB image with one pixel set to the given colour as JPEG bytes. Different
     * colours give the diagram and the signatures their own bytes, so their MD5 file names can be
     * checked separately.
     */
    private static byte[] jpeg(int rgb) throws Exception {
        BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /**
     * The twelve tables of a version 1 file. Images are blobs in signature.image and
     * log_entry.diagram, and the settings and logbook_history tables hold the values the upgrade
     * moves into preferences.
     */
    private static final String[] V1 = {
            "create table location (_id integer primary key autoincrement, active integer not null, name text not null, home integer not null, notes text)",
            "create table aircraft (_id integer primary key autoincrement, active integer not null, name text not null, notes text)",
            "create table skydive_type (_id integer primary key autoincrement, active integer not null, name text not null, notes text, freefall_profile text)",
            "create table rig (_id integer primary key autoincrement, active integer not null, name text not null, _primary integer not null, archived integer not null, notes text)",
            "create table rig_component (_id integer primary key autoincrement, rig integer not null, name text not null, serial_number text, notes text)",
            "create table rig_reminder (_id integer primary key autoincrement, rig integer not null, name text not null, last_completed_date text not null, interval integer not null, interval_unit text not null)",
            "create table signature (_id integer primary key autoincrement, license text not null, image blob)",
            "create table log_entry (_id integer primary key autoincrement, jump_number integer not null, date text not null, altitude_unit text not null, exit_altitude integer, deployment_altitude integer, freefall_time_seconds integer, skydive_type integer, location integer, aircraft integer, cutaway integer not null, notes text, diagram blob)",
            "create table log_entry_rig (_id integer primary key autoincrement, log_entry integer not null, rig integer not null)",
            "create table log_entry_signature (_id integer primary key autoincrement, log_entry integer not null, signature integer not null)",
            "create table settings (unit_of_measure text, default_exit_altitude integer, default_deployment_altitude integer)",
            "create table logbook_history (freefall_time integer, cutaways integer)"};

    /**
     * Creates the database file at the path the app uses, runs the given statements and stamps the
     * version. The database is returned open, so callers close it before the app opens the file.
     */
    private static SQLiteDatabase oldFile(Context context, int version, String... sql) {
        File path = context.getDatabasePath("PellaTixDatabase");
        // Creates the databases directory first, in case it does not exist yet when the file is
        // created directly.
        path.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        for (String statement : sql) {
            db.execSQL(statement);
        }
        // The stored user version is what makes the helper treat the file as old and pick which
        // upgrade steps to run.
        db.setVersion(version);
        return db;
    }

    @Test
    public void versionOneLogbookOpensUpgraded() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        byte[] diagramJpeg = jpeg(0xFF0000);
        byte[] signatureJpeg = jpeg(0x0000FF);
        // Two jumps share one location, aircraft, type and rig. Only jump 2 is a cutaway, is
        // linked to the rig and is signed.
        SQLiteDatabase old = oldFile(context, 1, V1);
        for (String statement : new String[] {
                "insert into location values (1, 1, 'Eloy', 1, null)",
                "insert into aircraft values (1, 1, 'Twin Otter', null)",
                "insert into skydive_type values (1, 1, 'Freefly', null, 'Vertical')",
                "insert into rig values (1, 1, 'Main rig', 1, 0, null)",
                "insert into log_entry values (1, 41, '2010-06-01', 'Meters', 4000, 1000, 50, 1, 1, 1, 0, 'first', null)",
                "insert into log_entry values (2, 42, '2010-06-02', 'Meters', 4200, 900, 55, 1, 1, 1, 1, 'second', null)",
                "insert into log_entry_rig values (1, 2, 1)",
                "insert into log_entry_signature values (1, 2, 7)",
                "insert into settings values ('Metric', 4000, 1000)",
                "insert into logbook_history values (3600, 2)"}) {
            old.execSQL(statement);
        }
        // A signature whose id (7) differs from the one the rebuilt table gives it.
        old.execSQL("insert into signature values (7, 'D-1234', ?)", new Object[] {signatureJpeg});
        // The diagram goes only on jump 1 and is bound as a blob parameter.
        old.execSQL("update log_entry set diagram = ? where _id = 1", new Object[] {diagramJpeg});
        old.close();

        // Starting the main activity opens the logbook, which runs the upgrade before the later
        // checks read the file.
        SkyDiveLog2 main = Robolectric.setupActivity(SkyDiveLog2.class);
        shadowOf(Looper.getMainLooper()).idle();

        SQLiteDatabase db = new LogbookDatabaseHelper(context).getReadableDatabase();
        assertEquals(4, db.getVersion());
        // Every row in these tables must have been given both a unique id and a modification time.
        for (String table : new String[] {"log_entry", "aircraft", "location", "skydive_type", "rig"}) {
            assertEquals(table, 0, DatabaseUtils.queryNumEntries(db, table,
                    "unique_id is null or last_modified_utc is null"));
        }
        LogbookFileManager files = new LogbookFileManager(context);
        // The diagram blob must now be a log_entry_image row of the Diagram type whose file name
        // is its MD5 plus ".jpg".
        String diagram = DatabaseUtils.stringForQuery(db,
                "select filename from log_entry_image where log_entry = 1 and image_type = ? and md5 || '.jpg' = filename",
                new String[] {ImageType.Diagram.getValue()});
        assertImage(files.imageFile(diagram), diagramJpeg);
        // The signature must still be linked to jump 2 after its table is rebuilt, found by the
        // join rather than by its old id 7.
        String signature = DatabaseUtils.stringForQuery(db,
                "select filename from signature join log_entry_signature on signature._id = log_entry_signature.signature"
                        + " where log_entry = 2 and license = 'D-1234' and md5 || '.jpg' = filename", null);
        assertImage(files.imageFile(signature), signatureJpeg);
        db.close();

        // Values from the old settings and logbook_history tables must appear under these
        // preference keys.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        assertEquals("Metric", prefs.getString("unit_of_measure", null));
        assertEquals(4000, prefs.getInt("exit_alt", 0));
        assertEquals(1000, prefs.getInt("deploy_alt", 0));
        assertEquals(3600, prefs.getInt("freefall_time", 0));
        assertEquals(2, prefs.getInt("cutaways", 0));

        ListView list = main.findViewById(android.R.id.list);
        // Both jumps are listed, and jump 42 is in row 0 above jump 41.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("42", ((TextView) row.findViewById(R.id.jumpNumber)).getText().toString());
        assertEquals("Eloy", ((TextView) row.findViewById(R.id.location)).getText().toString());
        assertEquals("Freefly", ((TextView) row.findViewById(R.id.skydiveType)).getText().toString());
        assertEquals("Twin Otter", ((TextView) row.findViewById(R.id.aircraft)).getText().toString());
        // The icon is visible because jump 42 kept its signature through the upgrade.
        assertEquals(View.VISIBLE, row.findViewById(R.id.signatureIcon).getVisibility());
    }

    /** A jump signed twice keeps both signatures: each join row moves to its own new id. */
    @Test
    public void jumpSignedTwiceKeepsBothSignatures() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = oldFile(context, 1, V1);
        old.execSQL("insert into log_entry values (1, 41, '2010-06-01', 'Meters', 4000, 1000, 50, null, null, null, 0, null, null)");
        // Two join rows link jump 1 to signatures 7 and 8, and both must survive the rebuild.
        old.execSQL("insert into log_entry_signature values (1, 1, 7), (2, 1, 8)");
        old.execSQL("insert into signature values (7, 'D-1234', ?), (8, 'D-5678', ?)", new Object[] {jpeg(0x0000FF), jpeg(0x00FF00)});
        old.close();

        // Opening the helper directly, without the activity, is enough to run the upgrade.
        SQLiteDatabase db = new LogbookDatabaseHelper(context).getReadableDatabase();
        // Sorting the licenses before group_concat makes the joined string independent of row
        // order.
        assertEquals("D-1234,D-5678", DatabaseUtils.stringForQuery(db, "select group_concat(license) from (select license from signature"
                + " join log_entry_signature on signature._id = log_entry_signature.signature where log_entry = 1 order by license)", null));
        db.close();
    }

    /** A version 3 file only gains previous_jump_count: the earlier steps would fail on it. */
    @Test
    public void versionThreeRunsOnlyTheLastStep() {
        Context context = RuntimeEnvironment.getApplication();
        // Five statements: a bare table with only _id and name for each of the four tables, then
        // one rig row.
        String[] sql = new String[5];
        String[] tables = {"aircraft", "location", "skydive_type", "rig"};
        for (int i = 0; i < 4; i++) {
            sql[i] = "create table " + tables[i] + " (_id integer primary key, name text)";
        }
        sql[4] = "insert into rig values (1, 'Main rig')";
        // Stamping version 3 on tables missing the version 1 and 2 columns means any earlier step
        // that ran would meet a schema it cannot handle.
        oldFile(context, 3, sql).close();

        SQLiteDatabase db = new LogbookDatabaseHelper(context).getReadableDatabase();
        assertEquals(4, db.getVersion());
        for (String table : tables) {
            // "is not 0" is also true for null, so this checks that no row has a missing or
            // non-zero count. The three empty tables pass with no rows.
            assertEquals(0, DatabaseUtils.queryNumEntries(db, table, "previous_jump_count is not 0"));
        }
        // The one existing rig row must have been given 0.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "rig", "previous_jump_count = 0"));
        db.close();
        // The settings move belongs to an earlier step, so skipping it leaves this key unset.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).contains("unit_of_measure"));
    }

    /**
     * Checks that the file exists, holds exactly the given bytes, and is named after their MD5.
     */
    private static void assertImage(File file, byte[] bytes) throws Exception {
        assertTrue(file.getName(), file.exists());
        assertTrue(java.util.Arrays.equals(bytes, Files.readAllBytes(file.toPath())));
        // BigInteger with sign 1 reads the digest as positive, and %032x restores the leading
        // zeros it drops, giving 32 lowercase hex digits.
        assertEquals(String.format("%032x.jpg", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes))), file.getName());
    }
}
