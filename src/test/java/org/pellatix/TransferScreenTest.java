/*
 * Runs exports and imports from the Import / Export screen under Robolectric and checks their
 * effects. Each transfer goes through run: it grants storage permission, picks a spinner item,
 * taps a button and polls the looper until that button is enabled again. Exports are checked by
 * reading the written zip, imports by querying tables through TransferRulesTest.query. The
 * remaining tests cover the stored Dropbox credential, a closed CSV picker and an import intent
 * that was already answered, each checked across a pause and resume.
 */
package org.pellatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import app.csvimport.LogbookFileManager;
import app.csvimport.TransferRulesTest;
import app.logbook2.SettingsStore;
import com.dropbox.core.oauth.DbxCredential;

/**
 * Export to and import from the SD card, started from the Import / Export screen's buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferScreenTest {

    /**
     * The logbook has one jump, number 7, at location Eloy. It links to one rig with a component
     * and a reminder, one signature (D-123) and one photo, and its history gives a freefall time
     * of 90. The import test checks each of these.
     */
    private static final String XML = "<skydiving_logbook version=\"2\">"
        + "<logbook_history><freefall_time>90</freefall_time><cutaways>1</cutaways></logbook_history>"
        + "<skydive_types/><aircrafts/><locations><location><id>L1</id><name>Eloy</name></location></locations>"
        + "<rigs><rig><id>R1</id><name>Main rig</name><components><component><name>Reserve</name></component></components>"
        + "<reminders><reminder><name>Repack</name><interval>180</interval><interval_unit>Days</interval_unit>"
        + "<last_completed_date>2024-01-15</last_completed_date></reminder></reminders></rig></rigs>"
        + "<signatures><signature><id>S1</id><license>D-123</license><image>AQID</image></signature></signatures>"
        + "<log_entries><log_entry><id>J1</id><jump_number>7</jump_number><date>2024-05-01</date><location_id>L1</location_id>"
        + "<altitude_unit>Feet</altitude_unit><last_signature_utc>2024-05-02T10:00:00</last_signature_utc>"
        + "<signature_id>S1</signature_id><rigs><rig_id>R1</rig_id></rigs><images><image><image_md5>x</image_md5>"
        + "<image_file>photo.jpg</image_file><image_type>LogEntryPhotoImageType</image_type></image></images>"
        + "</log_entry></log_entries></skydiving_logbook>";

    /** Picks the spinner item, taps the button and waits until the task gives the button back. */
    private static ImportExportActivity run(int spinner, int item, int button) throws InterruptedException {
        // The permission is granted before the activity is created, so the SD card choice can
        // write.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImportExportActivity activity = Robolectric.setupActivity(ImportExportActivity.class);
        ((Spinner) activity.findViewById(spinner)).setSelection(item);
        activity.findViewById(button).performClick();
        // The loop polls at most 12000 times, 10 ms each, so about 120 s. It returns even on
        // timeout, and the caller's asserts then catch the unfinished task.
        for (int i = 0; i < 12000 && !activity.findViewById(button).isEnabled(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void exportToSdCard() throws Exception {
        // seed returns the stored photo's name, which must appear as its own entry in the zip.
        String photo = TransferRulesTest.seed(RuntimeEnvironment.getApplication());
        ImportExportActivity activity = run(R.id.i, 1, R.id.exportButton); // SD card

        Set<String> entries = new TreeSet<>();
        try (ZipFile zip = new ZipFile(new File(Environment.getExternalStorageDirectory(), "skydiving_logbook.zip"))) {
            zip.stream().forEach(entry -> entries.add(entry.getName()));
        }
        // The zip must hold exactly these three entries, with nothing extra.
        assertEquals(new TreeSet<>(Set.of("skydiving_logbook.xml", "skydiving_logbook.csv", photo)), entries);
        assertEquals("Export succeeded", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.importButton).isEnabled());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.exportProgressBar).getVisibility());
    }

    @Test
    public void importFromSdCard() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        File card = new File(Environment.getExternalStorageDirectory(), "skydiving_logbook.zip");
        // The photo entry is named photo.jpg to match the image_file given in XML.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(card))) {
            zip.putNextEntry(new ZipEntry("skydiving_logbook.xml"));
            zip.write(XML.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("photo.jpg"));
            zip.write(new byte[] {4, 5, 6});
        }
        ImportExportActivity activity = run(R.id.k, 1, R.id.importButton); // SD card

        assertEquals("Import succeeded", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.import_progress).getVisibility());
        // Rows come back with fields joined by "|" and ending in a newline, as the expected
        // strings show.
        assertEquals("7|2024-05-01|Eloy|\n", TransferRulesTest.query(c,
            "select j.jump_number, j.date, l.name from log_entry j left join location l on j.location = l._id"));
        assertEquals("7|Main rig|\n", TransferRulesTest.query(c, "select j.jump_number, r.name from log_entry_rig x"
            + " left join log_entry j on x.log_entry = j._id left join rig r on x.rig = r._id"));
        assertEquals("Main rig|Reserve|Repack|180|\n", TransferRulesTest.query(c, "select r.name, c.name, m.name, m.interval"
            + " from rig r join rig_component c on c.rig = r._id join rig_reminder m on m.rig = r._id"));
        assertEquals("7|D-123|\n", TransferRulesTest.query(c, "select j.jump_number, s.license from log_entry_signature x"
            + " join log_entry j on x.log_entry = j._id join signature s on x.signature = s._id"));
        String image = TransferRulesTest.query(c, "select j.jump_number, i.image_type, i.filename from log_entry_image i"
            + " join log_entry j on i.log_entry = j._id");
        // The stored filename is not fixed, so only the prefix is checked; the filename is the
        // third field.
        assertTrue(image, image.startsWith("7|LogEntryPhotoImageType|"));
        // The "|" is escaped because split takes a regular expression.
        assertTrue(new LogbookFileManager(c).imageFile(image.split("\\|")[2]).isFile());
        // The freefall time of 90 comes from the XML history, not from any jump.
        assertEquals(90, new SettingsStore(c).getFreefallTime());
    }

    @Test
    public void finishedExportLeavesNoNotificationOnPause() throws Exception {
        // Nothing is seeded, so this export writes an empty logbook.
        ImportExportActivity activity = run(R.id.i, 1, R.id.exportButton); // SD card
        activity.onPause();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
    }

    /**
     * commit writes synchronously, so an activity created right after reads the new value.
     */
    private static void storeCredential(String credential) {
        RuntimeEnvironment.getApplication().getSharedPreferences("dropbox_preferences", Context.MODE_PRIVATE)
            .edit().putString("credential", credential).commit();
    }

    @Test
    public void dropboxCredentialAndPendingImport() {
        storeCredential("not a credential"); // unreadable: dropped, logged out
        ImportExportActivity activity = Robolectric.setupActivity(ImportExportActivity.class);
        assertEquals("Log in to Dropbox", ((Button) activity.findViewById(R.id.X)).getText().toString());

        // logged in, CSV picker closed without a file: no import starts on resume
        storeCredential(new DbxCredential("token").toString());
        // The controller is kept so the same activity can be paused and resumed later.
        ActivityController<ImportExportActivity> controller = Robolectric.buildActivity(ImportExportActivity.class).setup();
        ((Spinner) controller.get().findViewById(R.id.k)).setSelection(2); // CSV file
        controller.get().findViewById(R.id.importButton).performClick();
        // The picker is started but never returns a result, like a user closing it.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(controller.get()).getNextStartedActivity().getAction());
        controller.pause().resume();
        // The button being enabled shows that no import started on resume.
        assertTrue(controller.get().findViewById(R.id.importButton).isEnabled());
    }

    @Test
    public void answeredImportIntentIsNotAskedAgain() {
        // Opening the screen with a file URI makes it ask about that file in a dialog.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImportExportActivity.class)
            .setData(Uri.fromFile(new File("logbook.csv")));
        ActivityController<ImportExportActivity> controller = Robolectric.buildActivity(ImportExportActivity.class, intent).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Reset clears the last dialog, so the check below only sees one shown after the resume.
        ShadowDialog.reset();
        controller.pause().resume();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
