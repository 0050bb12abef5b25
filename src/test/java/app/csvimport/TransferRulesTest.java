package app.csvimport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.ProgressBar;

import com.dropbox.core.oauth.DbxCredential;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.pellatix.ImportExportActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.logbook.*;
import app.logbook2.*;

@RunWith(RobolectricTestRunner.class)
public class TransferRulesTest {

    /** The first two queries hold what the CSV carries; the rest only the XML. */
    private static final String[] DUMP = {
        "select j.jump_number, j.date, j.distance_to_target, j.altitude_unit, j.exit_altitude, j.deployment_altitude,"
            + " j.freefall_time_seconds, t.name, l.name, a.name, j.cutaway, j.notes from log_entry j"
            + " left join skydive_type t on j.skydive_type = t._id left join location l on j.location = l._id"
            + " left join aircraft a on j.aircraft = a._id order by 1",
        "select j.jump_number, r.name from log_entry_rig x left join log_entry j on x.log_entry = j._id"
            + " left join rig r on x.rig = r._id order by 1",
        "select unique_id, last_modified_utc, last_signature_utc is null from log_entry order by jump_number",
        "select j.jump_number, s.license, s.md5 from log_entry_signature x join log_entry j on x.log_entry = j._id"
            + " join signature s on x.signature = s._id",
        "select name, home, notes, previous_jump_count, unique_id, last_modified_utc from location",
        "select r.name, r._primary, r.notes, r.unique_id, c.name, c.serial_number, m.name, m.interval, m.interval_unit,"
            + " m.last_completed_date from rig r left join rig_component c on c.rig = r._id left join rig_reminder m on m.rig = r._id"
    };

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A location, a primary rig with a component and a reminder, two jumps (the first with a photo and a signature). */
    public static String seed(Context c) {
        LogEntryBackup home = new LogEntryBackup();
        home.setActive(true);
        home.setName("Eloy");
        home.setHome(true);
        home.setNotes("hot");
        home.setPreviousJumpCount(5);
        new LocationDao(c).insert(home);
        Rig rig = new Rig();
        rig.setActive(true);
        rig.setPrimary(true);
        rig.setName("Main rig");
        rig.setNotes("rig notes");
        Contact reserve = new Contact();
        reserve.setName("Reserve");
        reserve.setSerialNumber("SN1");
        rig.getComponents().add(reserve);
        ServiceItem repack = new ServiceItem();
        repack.setName("Repack");
        repack.setIntervalCount(180);
        repack.setIntervalUnit(IntervalUnit.Days);
        repack.setStartDate(new Date());
        rig.getServiceItems().add(repack);
        new RigRepository(c).addRig(rig);

        LogbookFileManager files = new LogbookFileManager(c);
        String photo = files.saveImageBytes(new byte[] {1, 2, 3}).getName();
        JumpDao jumps = new JumpDao(c);
        for (int n = 1; n <= 2; n++) {
            LogEntry2 jump = new LogEntry2();
            jumps.initJump(jump); // next number, home location, primary rig
            jump.setAircraft(new AircraftDao(c).findByName("Twin Otter"));
            jump.setSkydiveType(new SkydiveTypeDao(c).findTypeByName("Freefly"));
            jump.setFreefallSeconds(60);
            jump.setCutaway(n == 2);
            jump.setNotes(n == 1 ? "say \"hi\",\nmore" : "plain");
            if (n == 1) {
                PhotoAttachment image = new PhotoAttachment();
                image.setImageType(ImageType.Photo);
                image.setFilename(photo);
                image.setMd5(photo.replace(".jpg", ""));
                jump.getImages().add(image);
            }
            int id = jumps.insert(jump);
            if (n == 1) {
                String file = files.saveImageBytes(new byte[] {9, 8}).getName();
                Vendor signature = new Vendor();
                signature.setFilename(file);
                signature.setMd5(file.replace(".jpg", ""));
                signature.setLicense("D-123");
                new SignatureDao(c).saveSignature(signature, new ArrayList<>(List.of(id)));
            }
        }
        new SettingsStore(c).setFreefallTime(600);
        new SettingsStore(c).setCutaways(2);
        return photo;
    }

    /** Rows of the query, columns joined by '|'. */
    public static String query(Context c, String sql) {
        SQLiteDatabase db = new LogbookDatabaseHelper(c).getReadableDatabase();
        StringBuilder out = new StringBuilder();
        try (Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    out.append(cursor.getString(i)).append('|');
                }
                out.append('\n');
            }
        } finally {
            db.close();
        }
        return out.toString();
    }

    private static String dump(Context c, int queries) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < queries; i++) {
            out.append(query(c, DUMP[i]));
        }
        SettingsStore settings = new SettingsStore(c);
        return out.append(queries > 2 ? settings.getFreefallTime() + "/" + settings.getCutaways() : "").toString();
    }

    private File freshInstall(Context c, String content) throws IOException {
        c.deleteDatabase("PellaTixDatabase");
        new SettingsStore(c).setFreefallTime(0);
        new SettingsStore(c).setCutaways(0);
        File file = tmp.newFile();
        try (Writer out = new FileWriter(file)) {
            out.write(content);
        }
        return file;
    }

    @Test
    public void exportedXmlAndCsvImportBackTheSameLogbook() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        String photo = seed(c);
        String all = dump(c, DUMP.length);
        String jumps = dump(c, 2);
        StringWriter xml = new StringWriter();
        StringWriter csv = new StringWriter();
        ExportWriter writer = new ExportWriter(c, new LogbookFileManager(c));
        writer.writeExport(xml, csv);
        assertEquals(photo, writer.getImages().get(0).getFilename());

        List<LogImage> images = new ArrayList<>();
        new SkydivingLogbookImporter(c).importFile(freshInstall(c, xml.toString()), images::add, new ProgressBar(c));
        assertEquals(all, dump(c, DUMP.length));
        assertEquals(1, images.size());
        assertEquals(photo, images.get(0).getFileName());
        assertEquals(1, images.get(0).getLogEntryId());

        File file = freshInstall(c, csv.toString());
        assertTrue(new DatabaseImporter(c).importCsv(Uri.fromFile(file), new ProgressBar(c)));
        assertEquals(jumps, dump(c, 2));
    }

    @Test
    public void unzipSkipsEntriesOutsideTheTarget() throws Exception {
        File root = tmp.newFolder();
        File target = new File(root, "img");
        File sibling = new File(root, "img2");
        target.mkdir();
        sibling.mkdir();
        File zip = new File(root, "in.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[] {"a.jpg", "../b.jpg", "../img2/c.jpg"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(1);
            }
        }
        new LogbookFileManager(RuntimeEnvironment.getApplication()).unzipFiles(zip, target);
        assertTrue(new File(target, "a.jpg").isFile());
        assertFalse(new File(root, "b.jpg").exists());
        assertFalse(new File(sibling, "c.jpg").exists());
    }

    private static String export(ImportExportActivity activity, Mode mode) {
        ExportTask task = new ExportTask(activity);
        task.onPreExecute();
        int code = task.doInBackground(mode);
        task.onPostExecute(code);
        return code + " " + ShadowToast.getTextOfLatestToast();
    }

    private static boolean runImport(ImportExportActivity activity, ExportTarget source, Uri csv) {
        ImportTask task = new ImportTask(activity, source, csv);
        task.onPreExecute();
        return task.runImport();
    }

    @Test
    public void taskResultCodes() throws Exception {
        ImportExportActivity activity = Robolectric.setupActivity(ImportExportActivity.class);
        assertFalse(runImport(activity, ExportTarget.SDCard, null)); // nothing on the card
        File old = new LogbookFileManager(activity).externalFile("skydiving_logbook.xml");
        try (Writer out = new FileWriter(old)) {
            out.write("<skydiving_logbook version=\"1\"/>");
        }
        assertFalse(runImport(activity, ExportTarget.SDCard, null)); // unsupported version
        old.delete();
        File csv = tmp.newFile();
        try (Writer out = new FileWriter(csv)) {
            out.write("header\n5,2024-01-02,Eloy,,,,13000,3000,Feet,,50,1\n6,short\n");
        }
        assertFalse(runImport(activity, ExportTarget.CSVfile, Uri.fromFile(csv)));
        assertFalse(new JumpDao(activity).existsJumpNumber(5));
        try (Writer out = new FileWriter(csv)) { // blank lookup cells create no nameless records
            out.write("header\n8,2024-01-02, , , , ,13000,3000,Feet,,50,0\n");
        }
        assertTrue(runImport(activity, ExportTarget.CSVfile, Uri.fromFile(csv)));
        assertEquals("0|\n", query(activity, "select count(*) from (select name from aircraft union all select name from"
            + " location union all select name from rig union all select name from skydive_type) where trim(name) = ''"));

        System.setProperty("skydivelog.dropbox.dir", tmp.newFolder().getPath());
        CredentialStore.setCredential(null);
        assertEquals("40 Export failed: Dropbox login needed", export(activity, Mode.DropBox));
        CredentialStore.setCredential(new DbxCredential("token"));
        try {
            assertEquals("10 Export succeeded", export(activity, Mode.DropBox));
            assertEquals("20 Export succeeded", export(activity, Mode.Email));
            assertEquals("10 Export succeeded", export(activity, Mode.SDCard));
            System.setProperty("skydivelog.dropbox.dir", tmp.newFile().getPath()); // not a folder: upload fails
            assertEquals("30 Export failed", export(activity, Mode.DropBox));
        } finally {
            CredentialStore.setCredential(null);
            System.clearProperty("skydivelog.dropbox.dir");
        }
        LogEntry2 jump = new LogEntry2(); // a line break pasted from a document cannot be written as XML
        new JumpDao(activity).initJump(jump);
        jump.setNotes("one\u000Btwo");
        new JumpDao(activity).insert(jump);
        assertEquals("30 Export failed", export(activity, Mode.SDCard));
    }

    @Test
    public void md5HexHasTwoDigitsPerByte() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", HashUtil.bytesMd5Hex(new byte[0]));
    }
}
