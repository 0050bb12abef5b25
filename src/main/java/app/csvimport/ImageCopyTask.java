package app.csvimport;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.logbook.PhotoAttachment;
import app.logbook.Vendor;
import app.logbook2.JumpDao;
import app.logbook2.SignatureDao;
import org.pellatix.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Moves the stored signatures and photos into a different storage location.
 * <p>
 * Signature files are copied first followed by the images.  If every copy succeeds, the source
 * files are removed.  If the operation fails, the source files are kept.
 * </p>
 */
public abstract class ImageCopyTask extends AsyncTask<Void, ImportTask.ProgressInfo, Integer> {
    private final Context context;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManagerCompat notificationManager;
    private final LogbookFileManager storage;
    private final JumpDao imageStore;
    private final SignatureDao signatureStore;

    /**
     * The number of steps in this operation to track progress
     */
    private int totalCount;

    /**
     * Creates a new image copy task
     *
     * @param context The context this should run in
     */
    protected ImageCopyTask(final Context context) {
        this.context = context;
        this.storage = new LogbookFileManager(context);
        this.imageStore = new JumpDao(context);
        this.signatureStore = new SignatureDao(context);
    }

    @Override
    protected Integer doInBackground(final Void... args) {
        return copyFiles(args);
    }

    /**
     * Copies the image files from one location to another.
     *
     * @param args no arguments used
     * @return 13 if the copy succeeds or 23 if it fails.
     */
    protected Integer copyFiles(final Void... args) {
        // Allow for successful result
        int result = 13;

        // A source is added only after its copy succeeded, and sources are deleted only if every
        // copy succeeded. On failure nothing is deleted, and copies already made stay at the
        // destination.
        final List<File> copiedSources = new ArrayList<>();

        try {
            publishProgress(new ImportTask.ProgressInfo(0, "Preparing"));
            final List<Vendor> signatures = signatureStore.listSignatures();
            final List<PhotoAttachment> images = imageStore.loadAllImages();
            // totalCount is the number of files to move: signatures plus images.
            totalCount = signatures.size() + images.size();

            this.notificationBuilder.setProgress(totalCount, 0, false);
            this.notificationManager.notify(0, notificationBuilder.build());

            for (int i = 0; i < signatures.size(); ++i) {
                publishProgress(new ImportTask.ProgressInfo((int) ((float) i / signatures.size() * 100), "Copying signatures"));
                // The source is the storage location not currently selected and the destination is
                // the selected one. The same file name is used in both.
                final File source = this.storage.
                    imageFileIn(signatures.get(i).getFilename(), !this.storage.usesExternalStorage());
                final File dest = this.storage.imageFileIn(signatures.get(i).getFilename(), this.storage.usesExternalStorage());
                if (!storage.copyFile(source, dest))
                    throw new IOException("Could not copy " + source);
                copiedSources.add(source);
            }

            for (int i = 0; i < images.size(); ++i) {
                publishProgress(new ImportTask.ProgressInfo((int) ((float) i / images.size() * 100), "Copying images"));
                final File source = this.storage.
                    imageFileIn(images.get(i).getFilename(), !this.storage.usesExternalStorage());
                final File dest = this.storage.imageFileIn(images.get(i).getFilename(), this.storage.usesExternalStorage());
                if (!storage.copyFile(source, dest))
                    throw new IOException("Could not copy " + source);
                copiedSources.add(source);
            }
        } catch (Exception e) {
            // Fail and keep the source files
            result = 23;

            // Some exceptions carry no message, so toString is used instead. Any exception gives
            // the result 23.
            String message = e.getMessage();
            if (message == null)
                message = e.toString();

            Log.e(ImageCopyTask.class.getCanonicalName(), message);
        }

        // On success remove the source files that were copied
        if (result == 13) {
            try {
                // An exception here stops the remaining deletions without notice, and the result
                // stays 13. The return value of each delete is not checked.
                for (int i = 0; i < copiedSources.size(); ++i) {
                    publishProgress(new ImportTask.ProgressInfo((int) ((float) i / copiedSources.size() * 100),
                        "Deleting unused filess"));
                    copiedSources.get(i).
                        delete();
                }
            } catch (Exception e) {
                // Silently ignored
            }
        }

        return result;
    }

    @Override
    protected void onPreExecute() {
        // The builder and manager are created here on the UI thread, before copyFiles uses them.
        // Notification id 0 keeps this separate from ImportTask's id 1.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, "TransferProgress")
            .setSmallIcon(R.drawable.ic_transfer)
            .setContentText("Transferring images")
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .setPriority(NotificationCompat.PRIORITY_HIGH);

        this.notificationBuilder = builder;
        this.notificationManager = NotificationManagerCompat.from(this.context);
        this.notificationManager.notify(0, notificationBuilder.build());
    }

    protected void showResult(final Integer result) {
        final int messageId = (result == 13) ? R.string.image_transfer_succeeded : R.string.image_transfer_failed;
        final String message = this.context.getResources().getString(messageId);

        // setProgress(0, 0, false) hides the bar on the final notification.
        this.notificationBuilder.setContentText(message)
            .setProgress(0, 0, false)
            .setTimeoutAfter(1_000L);
        this.notificationManager.notify(0, this.notificationBuilder.build());

        Toast.makeText(this.context, message, Toast.LENGTH_SHORT).show();
    }

    protected void updateProgress(final ImportTask.ProgressInfo... values) {
        // Only the first value is read.
        this.notificationBuilder.setContentText(values[0].message);
        this.notificationBuilder.setProgress(100, values[0].percent, false);
        this.notificationManager.notify(0, this.notificationBuilder.build());
    }

    @Override
    protected void onPostExecute(final Integer result) {
        showResult(result);
    }

    @Override
    protected void onProgressUpdate(final ImportTask.ProgressInfo... values) {
        updateProgress(values);
    }
}
