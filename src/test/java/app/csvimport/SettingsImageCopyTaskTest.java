/*
 * resultCodes saves a signature and a photo record, writes their two files to internal storage,
 * and blocks the external copy of one of them. It then picks External storage in the settings and
 * confirms the dialog twice: once with the blocker in place and once after removing it. It checks
 * the toast, the stored setting and the folder contents after each run.
 * progressIsShownAsAPercentage runs the task's pre-execute and progress steps directly and reads
 * the progress values from the posted notification.
 */
package app.csvimport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pellatix.SettingsActivity;
import org.pellatix.SettingsFragment;
import org.pellatix.SettingsTest;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import app.logbook.ImageType;
import app.logbook.PhotoAttachment;
import app.logbook.Vendor;
import app.logbook2.JumpDao;
import app.logbook2.SignatureDao;
import org.pellatix.R;

/**
 * ImageCopyTask as the settings' MoveStorageTask: result 13 moves the signature and image files and
 * keeps the setting; a failed copy gives 23, keeps every source file and flips the setting back.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsImageCopyTaskTest {

    /**
     * File.list gives no guaranteed order, so the names are sorted before the array comparison.
     */
    private static String[] list(File dir) {
        String[] names = dir.list();
        java.util.Arrays.sort(names);
        return names;
    }

    @Test
    public void resultCodes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Marks external storage as mounted, so it counts as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // AsyncTask work runs inline on the calling thread, so its result is ready once the test
        // goes idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Vendor signature = new Vendor();
        signature.setFilename("sig.jpg");
        signature.setMd5("md5a");
        signature.setLicense("D-123");
        new SignatureDao(context).saveSignature(signature, Collections.emptyList());
        PhotoAttachment photo = new PhotoAttachment();
        photo.setFilename("img.jpg");
        photo.setMd5("md5b");
        photo.setImageType(ImageType.Photo);
        photo.setLogEntryId(1);
        new JumpDao(context).insertImages(new ArrayList<>(Collections.singletonList(photo)));
        File internal = new File(context.getFilesDir(), "images");
        internal.mkdirs();
        Files.write(new File(internal, "sig.jpg").toPath(), new byte[] {1});
        Files.write(new File(internal, "img.jpg").toPath(), new byte[] {2});
        // A folder in the way of the image's copy on external storage makes that copy fail.
        File external = context.getExternalFilesDir("images");
        // mkdirs creates a directory named img.jpg with a child x, occupying the path the copy
        // would write to.
        File blocker = new File(external, "img.jpg/x");
        blocker.mkdirs();

        SettingsFragment f = SettingsTest.open(new Intent(context, SettingsActivity.class));
        SettingsTest.choose(f, "storage_location", "External");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SettingsTest.idle();
        assertEquals(context.getString(R.string.image_transfer_failed), ShadowToast.getTextOfLatestToast());
        // After the failed copy, the setting is back at Internal.
        assertEquals("Internal", PreferenceManager.getDefaultSharedPreferences(context).getString("storage_location", null));
        // Both source files are still in the internal folder.
        assertArrayEquals(new String[] {"img.jpg", "sig.jpg"}, list(internal));

        // The child is deleted first, because File.delete does nothing on a non-empty directory.
        blocker.delete();
        blocker.getParentFile().delete();
        SettingsTest.choose(f, "storage_location", "External");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SettingsTest.idle();
        assertEquals(context.getString(R.string.image_transfer_succeeded), ShadowToast.getTextOfLatestToast());
        assertEquals("External", PreferenceManager.getDefaultSharedPreferences(context).getString("storage_location", null));
        assertArrayEquals(new String[] {"img.jpg", "sig.jpg"}, list(external));
        // An empty internal folder shows the files were moved rather than copied.
        assertArrayEquals(new String[0], list(internal));
    }

    @Test
    public void progressIsShownAsAPercentage() {
        Context context = RuntimeEnvironment.getApplication();
        ImageCopyTask task = new ImageCopyTask(context) {};
        task.onPreExecute();
        task.updateProgress(new ImportTask.ProgressInfo(50, "Copying images"));
        // getNotification(0) reads the notification posted with id 0.
        Notification shown = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(0);
        // A progress of 50 is shown against a maximum of 100, meaning it is treated as a
        // percentage.
        assertEquals(100, shown.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertEquals(50, shown.extras.getInt(Notification.EXTRA_PROGRESS));
    }
}
