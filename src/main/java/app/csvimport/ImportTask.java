package app.csvimport;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;

import app.logbook.PhotoAttachment;
import app.logbook2.JumpDao;
import org.pellatix.R;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Background task to import log items, and optionally images, either from Dropbox, from the
 * external storage location, or from a CSV file directly.
 */
public class ImportTask extends AsyncTask<Void, ImportTask.ProgressInfo, Boolean> {
    /**
     * Filled by itemListener while an XML logbook is parsed; downloadImages and saveItems then
     * walk it. Cleared in onPreExecute so each run starts empty.
     */
    private final List<LogImage> items = new ArrayList<>();
    private final LogEntryCallback itemListener = new LogEntryCallback() {
        @Override
        public void onEntry(final LogImage image) {
            items.add(image);
        }
    };

    // The source of the import
    private final ExportTarget importSource;

    // Or the file selected by the user
    private final Uri csvUri;

    // The components that perform imports
    private final LogbookFileManager storage;
    private final CredentialStore copier;

    private final ProgressBar progressBar;
    private final ProgressBar detailProgressBar;
    private final TextView statusText;

    // True if a notification should be shown
    public boolean notificationsEnabled;
    public NotificationCompat.Builder notificationBuilder;

    // Allows the main activity to know when it's done
    public boolean finished = false;
    private final AppCompatActivity activity;
    /**
     * Created in onPreExecute. Every background step writes to it, so runImport assumes
     * onPreExecute has already run.
     */
    private Bundle extras;

    /**
     * Views are looked up once here, so the activity's layout must already contain the import
     * progress bars and status text when the task is constructed.
     */
    public ImportTask(AppCompatActivity activity,
                      ExportTarget importSource,
                      Uri csvUri) {
        this.activity = activity;
        this.importSource = importSource;
        this.csvUri = csvUri;
        storage = new LogbookFileManager(this.activity);
        copier = new CredentialStore();
        progressBar = activity.findViewById(R.id.import_progress);
        detailProgressBar = activity.findViewById(R.id.import_detail_progress);
        statusText = activity.findViewById(R.id.import_status);
    }

    /**
     * One progress step: a 0–100 percent for the main bar and the text for the status line.
     */
    static class ProgressInfo {
        final int percent;
        final String message;

        ProgressInfo(int percent, String message) {
            this.percent = percent;
            this.message = message;
        }
    }

    /**
     * Makes a notification that shows progress during the import.  This allows the import to be
     * completed while the app is in the background.
     */
    private void buildNotification() {
        // Falls back to the activity's own intent when this lookup yields null, so the
        // notification always has an intent to open.
        Intent launch = activity.getSupportParentActivityIntent();

        if (launch == null) {
            launch = activity.getIntent();
        }

        TaskStackBuilder.create(activity).addNextIntentWithParentStack(launch);
        // Newer Android versions require a mutability flag on every PendingIntent. Request code 0
        // means repeated imports reuse the same PendingIntent.
        PendingIntent target = PendingIntent.getActivity(this.activity,
            0,
            launch,
            PendingIntent.FLAG_IMMUTABLE);

        // Posted on the "TransferProgress" channel, which ImageCopyTask also uses. On Android 8
        // and later that channel must exist or the notification is not shown.
        notificationBuilder = new NotificationCompat.Builder(this.activity, "TransferProgress")
            .setSmallIcon(R.drawable.ic_import)
            .setContentTitle(activity.getString(R.string.import_notification_title))
            .setContentText(activity.getString(R.string.import_notification_text))
            .setContentIntent(target)
            .setAutoCancel(true)
            .setOnlyAlertOnce(true)
            .setTimeoutAfter(10_000L)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .setPriority(NotificationCompat.PRIORITY_HIGH);
    }

    /**
     * Downloads any images that are queued for download from Dropbox.  This may take a long
     * while, depending on the number of images to download.
     * <p>
     * The downloaded files are stored in the cache location.
     * </p>
     */
    private void downloadImages() {
        // The download phase spans 50–75 percent. Percent is taken before processed is
        // incremented, so 4 items show 50, 56, 62, 68. An empty list skips the loop, so the
        // division never runs.
        int count = items.size();
        int processed = 0;
        int images = 0;
        for (LogImage image : items) {
            int percent = (int) (50 + ((float) processed / count) * 25);
            publishProgress(new ProgressInfo(percent,
                MessageFormat.format(activity.getString(R.string.downloading_images_progress), ++processed, count)));

            // Only entries without embedded data are fetched. They land in the cache, where
            // saveItems looks them up by file name.
            if (image.getData() == null) {
                final File result = this.storage.cacheFile(image.getFileName());
                copier.downloadFile(image.getFileName(), result, this.progressBar);
                ++images;
            }
        }
        // ImagesFound counts every entry, including ones that already carried their data.
        extras.putInt("ImagesFound", count);
        extras.putInt("ImagesDownloaded", images);
    }

    /**
     * Runs an import of a CSV file that has been selected by the user.
     *
     * @return True if the import worked OK.
     */
    private boolean importCsv() {
        publishProgress(new ProgressInfo(0, activity.getString(R.string.importing_logbook)));
        return new DatabaseImporter(this.activity).importCsv(csvUri, this.progressBar);
    }

    /**
     * Imports log entries and images from Dropbox file.
     *
     * @return True if the import worked OK.
     * @throws IOException If the file can't be written.
     */
    private boolean importDropbox() throws IOException {
        final LogEntryCallback callback = itemListener;

        // Download a copy of the XML file from DropBox
        final File xmlCopy = storage.cacheFile("skydiving_logbook.xml");
        // A stale copy is deleted, otherwise an empty file is created. If either step fails the
        // import ends with false before anything is downloaded.
        if (xmlCopy.exists()) {
            if (!xmlCopy.delete())
                return false;
        }
        else {
            if (!xmlCopy.createNewFile())
                return false;
        }

        // Steps 15, 30 and 50 cover the XML download and parse. downloadImages continues from 50
        // and saveItems from 75.
        publishProgress(new ProgressInfo(15, activity.getString(R.string.downloading_logbook)));
        copier.downloadFile("skydiving_logbook.xml", xmlCopy, this.progressBar);
        publishProgress(new ProgressInfo(30, activity.getString(R.string.downloading_logbook)));

        publishProgress(new ProgressInfo(50, activity.getString(R.string.importing_logbook)));
        new SkydivingLogbookImporter(this.activity).importFile(xmlCopy, callback, this.progressBar);

        downloadImages();

        saveItems();

        // The cache is cleared only after saveItems has moved the images out. An exception before
        // this point leaves the cache in place.
        this.storage.deleteCacheFilesExcept();
        return true;
    }

    /**
     * Runs the import from an SD card.
     *
     * This can be done in two ways.
     * <ul>
     * <li>an export zip file that has been downloaded to the device is unpacked and imported, or</li>
     * <li>an export XML file in the external storage location is imported directly</li>
     * </ul>
     *
     * @return True if the import completed, false if nothing was found to import
     * @throws IOException If the file can't be accessed
     */
    private boolean importSdCard() throws IOException {
        final LogEntryCallback callback = itemListener;

        // First of all, look for an import zip file.  If both the XML file and zip file exist,
        // the zip file is used.
        final File zipArchive = this.storage.externalFile("skydiving_logbook.zip");

        // Need to see if there is an existing import zip file to use
        if (zipArchive.exists()) {
            // If the zip exists but holds no logbook XML, the method returns false without falling
            // back to the loose XML file.
            publishProgress(new ProgressInfo(0, activity.getString(R.string.unpacking_archive)));

            // Unpack the zip file into the temp directory
            storage.unzipFiles(zipArchive, storage.cacheDir());

            // And import the database file
            final File xmlFile = this.storage.cacheFile("skydiving_logbook.xml");

            if (xmlFile.exists()) {
                publishProgress(new ProgressInfo(0, activity.getString(R.string.importing_logbook)));
                new SkydivingLogbookImporter(this.activity).importFile(xmlFile, callback, this.progressBar);
                saveItems();

                // Now we can delete all of the temporary files
                storage.deleteCacheFilesExcept();
                return true;
            }
        }
        else {
            // Ok, that didn't work.  See if just the XML file is present
            final File xmlFile = this.storage.externalFile("skydiving_logbook.xml");

            // This path unpacks nothing, so there is no cache to clear. Entries without embedded
            // data are saved only if a matching file is already in the cache.
            if (xmlFile.exists()) {
                new SkydivingLogbookImporter(this.activity).importFile(xmlFile, callback, this.progressBar);
                saveItems();
                return true;
            }
        }
        return false;
    }

    /**
     * Saves the images of the log items in the {@code items} list into the local app database.
     * <p>
     * Each image file is imported from the cache under a new name.
     * </p>
     */
    private void saveItems() {
        // Saving runs from 75 to 100 percent; with 4 items the steps are 75, 81, 87, 93.
        final List<PhotoAttachment> photos = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            final LogImage image = items.get(i);
            final int percent = (int) (75 + ((float) i / items.size()) * 25);
            publishProgress(new ProgressInfo(percent, activity.getString(R.string.saving_images)));
            final PhotoAttachment photo = new PhotoAttachment();
            photo.setImageType(image.getType());
            photo.setLogEntryId(image.getLogEntryId());
            photo.setMd5(image.getMd5());

            File result;

            // If there is image data, write it to a temporary file
            if (image.getData() != null) {
                result = this.storage.writeTempImage(image.getData());
            }

            // Or find the previous cached copy
            else {
                result = this.storage.cacheFile(image.getFileName());
                // An entry with no data and no cached file is skipped and gets no database row.
                if (!result.exists())
                    continue;
            }

            // Import the file under a new name
            final String newName = this.storage.importCacheFile(result.getName());
            // The imported name replaces the md5 set above; the filename is that name plus
            // ".jpg".
            photo.setMd5(newName);
            photo.setFilename(newName + ".jpg");

            photos.add(photo);
            extras.putInt("ImagesImported", photos.size());
        }

        // All rows go in one batch after the loop. The call still runs when the list is empty.
        new JumpDao(this.activity).insertImages(photos);
    }

    /**
     * Update the progress notification
     */
    private void showNotification() {
        // Id 1 makes each call replace the same notification instead of adding a new one.
        NotificationManagerCompat.from(this.activity)
            .notify(1, notificationBuilder.build());
    }

    protected Boolean runImport(Void... args) {
        boolean result = true;

        // This runs before the try, so importSource must be non-null even for CSV imports. A CSV
        // URI takes priority over importSource and overwrites this value.
        this.extras.putString("Import_Type", this.importSource.toString());

        // With no CSV URI and a source that is neither SDCard nor DropBox, nothing runs and the
        // result stays true.
        try {
            // Choose between importing from a CSV file or importing from an external location
            if (this.csvUri != null) {
                this.extras.putString("Import_Type", "CSV");
                result = importCsv();
            }

            // Import from SD card file
            else if (this.importSource == ExportTarget.SDCard) {
                result = importSdCard();
            }

            // Or Import from DropBox
            else if (this.importSource == ExportTarget.DropBox) {
                result = importDropbox();
            }
        } catch (Exception e) {
            // Some exceptions carry no message; toString at least gives the class name. Any
            // exception ends as a false result.
            String errorMessage = e.getMessage();
            if (errorMessage == null)
                errorMessage = e.toString();
            extras.putString("Import_Error", errorMessage);
            Log.e(ImportTask.class.getCanonicalName(), errorMessage);
            result = false;
        }
        finally {
            // The result is recorded even when an exception was caught.
            this.extras.putBoolean("Import_Result", result);
        }
        return result;
    }

    @Override
    protected Boolean doInBackground(Void... args) {
        return runImport(args);
    }

    protected void showResult(Boolean result) {
        // Runs on the UI thread after the import. It hides the progress views, reports the outcome
        // and re-enables the buttons that onPreExecute disabled.
        this.progressBar.setVisibility(View.INVISIBLE);
        this.detailProgressBar.setVisibility(View.INVISIBLE);
        this.statusText.setText("");

        int message = (result)
            ? R.string.import_succeeded
            : R.string.import_failed;
        finished = true;

        if (notificationsEnabled) {
            // setProgress(0, 0, false) removes the progress bar from the notification.
            notificationBuilder
                .setProgress(0, 0, false)
                .setContentText(activity.getResources().getString(message))
                .setTimeoutAfter(10000L);
            showNotification();
        }

        Toast.makeText(this.activity, message, Toast.LENGTH_LONG).show();
        extras.putBoolean("Import_Result", result);
        this.extras.putString("UserMessage", activity.getResources().getString(message));
        this.activity.findViewById(R.id.exportButton).setEnabled(true);
        this.activity.findViewById(R.id.importButton).setEnabled(true);
    }

    protected void updateProgress(ProgressInfo... values) {
        // Only the first value is read; every publishProgress call in this class passes exactly
        // one.
        this.progressBar.setProgress(values[0].percent);
        final TextView detail = this.activity.findViewById(R.id.import_status);
        detail.setText(values[0].message);

        if (notificationsEnabled) {
            notificationBuilder
                .setProgress(100, values[0].percent, false)
                .setContentText(values[0].message)
                .setTimeoutAfter(10_000L);
            showNotification();
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        showResult(result);
    }

    @Override
    protected void onPreExecute() {
        this.extras = new Bundle();
        this.extras.putString("Activity", "ImportTaskAsyncTask");
        this.progressBar.setVisibility(View.VISIBLE);
        this.detailProgressBar.setVisibility(View.VISIBLE);
        this.items.clear();

        // Disabled while this import runs; showResult enables them again.
        this.activity.findViewById(R.id.importButton).setEnabled(false);
        this.activity.findViewById(R.id.exportButton).setEnabled(false);

        // Add the progress notification to the channel
        buildNotification();
    }

    @Override
    protected void onProgressUpdate(ProgressInfo... values) {
        updateProgress(values);
    }
}
