/*
 * Runs a logbook export off the UI thread and reports progress and outcome in the activity. When
 * notifyProgress is set, it also reports them in a notification. onPreExecute creates the result
 * bundle and the notification builder that the later steps write to. doInBackground picks the
 * export path, which writes XML and CSV into the cache and then uploads them or zips them with the
 * images. onPostExecute maps the integer result to a message and, for the email path, opens a
 * share chooser. Codes 10 and 20 mean success, 30 means failure, and 40 means the upload was
 * refused for authorization.
 */
package app.csvimport;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import androidx.core.content.FileProvider;
import androidx.core.content.ContextCompat;

import cloud.AuthException;
import cloud.UploadException;
import app.logbook.PhotoAttachment;
import org.pellatix.R;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The type parameters are the destination Mode, progress updates that carry a percent and a
 * message, and the integer result code.
 */
public class ExportTask extends AsyncTask<Mode, ImportTask.ProgressInfo, Integer> {

	private final AppCompatActivity activity;
	private final LogbookFileManager storage;
	private final CloudUploader uploader;
	private final ExportWriter exporter;

	private final TextView statusText;
	private final ProgressBar progressBar;
	private final ProgressBar spinner;

	/**
	 * Collects diagnostic keys such as Export_Type, Export_Error, Export_Result and the image
	 * counts. It is recreated in onPreExecute, so it only holds the current run's values.
	 */
	private Bundle resultBundle;

	/**
	 * notificationBuilder is created in onPreExecute. notifyProgress is set from outside and gates
	 * every notification update. finished becomes true once onPostExecute runs.
	 */
	public NotificationCompat.Builder notificationBuilder;
	public boolean notifyProgress;
	public boolean finished = false;

	/**
	 * Looks up the spinner, progress bar and status text in the activity's current layout, so the
	 * task must be built after that layout is set. The fields are null if the ids are absent.
	 */
	public ExportTask(AppCompatActivity activity) {
		this.activity = activity;
		this.storage = new LogbookFileManager(activity);
		this.uploader = new CloudUploader();
		this.exporter = new ExportWriter(activity, storage);

		this.spinner = activity.findViewById(R.id.exportSpinner);
		this.progressBar = activity.findViewById(R.id.exportProgressBar);
		this.statusText = activity.findViewById(R.id.exportStatusText);
	}

	@Override
	protected void onPreExecute() {
		this.resultBundle = new Bundle();
		resultBundle.putString("Activity", "ExportTaskAsyncTask");
		spinner.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		// Both buttons stay disabled until onPostExecute, so another import or export cannot be
		// started while this one runs.
		activity.findViewById(R.id.importButton).setEnabled(false);
		activity.findViewById(R.id.exportButton).setEnabled(false);

		createNotification();
	}

	private void createNotification() {
		// Tapping the notification reopens the parent activity, or this activity's own intent when
		// no parent is declared.
		Intent notificationIntent = activity.getSupportParentActivityIntent();
		if(notificationIntent == null) {
			notificationIntent = activity.getIntent();
		}
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(activity);
		stackBuilder.addNextIntentWithParentStack(notificationIntent);

		PendingIntent pendingIntent = PendingIntent.getActivity(activity,
				0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

		// The ten second timeout is reapplied on every progress and result update, so the
		// notification goes away ten seconds after the latest one. setOnlyAlertOnce keeps those
		// updates from alerting again.
		notificationBuilder = new NotificationCompat.Builder(activity, "TransferProgress")
				.setSmallIcon(R.drawable.notificationIcon)
				.setContentTitle(activity.getString(R.string.exportNotificationTitle))
				.setContentText(activity.getString(R.string.exportNotificationText))
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.setOnlyAlertOnce(true)
				.setTimeoutAfter(10 * 1000)
				.setDefaults(NotificationCompat.DEFAULT_ALL)
				.setCategory(NotificationCompat.CATEGORY_SERVICE)
				.setPriority(NotificationCompat.PRIORITY_HIGH);
	}

	/**
	 * Writes the XML and CSV exports into the cache directory. Failures are stored under
	 * Export_Error, logged and rethrown, so doInBackground ends the export with 30.
	 */
	private void writeLogbookFiles() throws IOException {
		try {
			try (Writer xmlFile = this.storage.openCacheWriter("skydiving_logbook.xml")) {
				try (Writer csvFile = this.storage.openCacheWriter("skydiving_logbook.csv")) {
					this.exporter.writeExport(xmlFile, csvFile);
				}
			}
		} catch(Exception e) {
			String message = e.getMessage();
			if(message == null) {
				message = e.toString();
			}
			resultBundle.putString("Export_Error", message);
			Log.e(ExportTask.class.getCanonicalName(), message);
			throw e;
		}
	}

	/**
	 * Progress is 0 while writing, 50 at upload, then rises from 50 to 100 across the images. With
	 * 4 images, the third one reports 2/4*50+50 = 75. Images already present remotely under their
	 * filename are skipped and not counted in Images_Uploaded.
	 */
	private int exportToDropBox() throws IOException {
		publishProgress(new ImportTask.ProgressInfo(0, activity.getString(R.string.preparingExport)));
		writeLogbookFiles();

		publishProgress(new ImportTask.ProgressInfo(50, activity.getString(R.string.uploadingFiles)));
		// AuthException maps to 40 and UploadException to 30. Any other exception from the
		// uploader reaches doInBackground, which also yields 30.
		try {
			try {
				this.uploader.uploadFile(this.storage.cacheFile("skydiving_logbook.xml"));
				this.uploader.uploadFile(this.storage.cacheFile("skydiving_logbook.csv"));

				resultBundle.putInt("Images_Found", this.exporter.getImages().size());
				int imagesUploaded = 0;
				for(int i = 0; i < this.exporter.getImages().size(); i++) {
					PhotoAttachment photo = this.exporter.getImages().get(i);
					publishProgress(new ImportTask.ProgressInfo((int)((float)i / this.exporter.getImages().size() * 50 + 50),
									MessageFormat.format(this.activity.getString(R.string.uploadingImage), (i + 1), this.exporter.getImages().size())));
					if(!this.uploader.fileExists(photo.getFilename())) {
						this.uploader.uploadFile(this.storage.imageFile(photo.getFilename()));
						imagesUploaded++;
					}
					// Written on every iteration, so the count reflects the uploads done before a
					// failure.
					resultBundle.putInt("Images_Uploaded", imagesUploaded);
				}
			} finally {
				// This finally runs before the catch handlers below, so their Export_Error value
				// replaces the null. doInBackground later overwrites Export_Result with the
				// integer code.
				resultBundle.putString("Export_Error", null);
				resultBundle.putBoolean("Export_Result", false);
			}
		} catch(AuthException e) {
			String message = e.getMessage();
			if(message == null) {
				message = e.toString();
			}
			resultBundle.putString("Export_Error", message);
			Log.e(ExportTask.class.getCanonicalName(), message);
			return 40;
		} catch(UploadException e) {
			String message = e.getMessage();
			if(message == null) {
				message = e.toString();
			}
			resultBundle.putString("Export_Error", message);
			Log.e(ExportTask.class.getCanonicalName(), message);
			return 30;
		}
		// Cache cleanup happens only on the success path; failures leave the XML and CSV in the
		// cache.
		this.storage.deleteCacheFilesExcept();
		return 10;
	}

	/**
	 * Stops once the zip is built. Returning 20 tells onPostExecute to open the email chooser on
	 * the UI thread. The zip lives in the files directory, so clearing the cache keeps it for
	 * sendEmail.
	 */
	private int exportByEmail() throws IOException {
		publishProgress(new ImportTask.ProgressInfo(0, activity.getString(R.string.preparingExport)));
		writeLogbookFiles();

		publishProgress(new ImportTask.ProgressInfo(50, activity.getString(R.string.compressingFiles)));
		File zipFile = createZipFile();
		if(zipFile == null) {
			return 30;
		}

		this.storage.deleteCacheFilesExcept();
		return 20;
	}

	/**
	 * Progress moves through 0, 33, 66 and 100. The zip is copied to the top of external storage,
	 * replacing an earlier copy. A failed copy gives 30, but the cache is cleared either way.
	 */
	private int exportToSdCard() throws IOException {
		publishProgress(new ImportTask.ProgressInfo(0, activity.getString(R.string.preparingExport)));
		writeLogbookFiles();

		publishProgress(new ImportTask.ProgressInfo(33, activity.getString(R.string.compressingFiles)));
		File zipFile = createZipFile();
		if(zipFile == null) {
			return 30;
		}

		publishProgress(new ImportTask.ProgressInfo(66, activity.getString(R.string.copyingFiles)));

		boolean exported = this.storage.exportToExternal("skydiving_logbook.zip", true);

		publishProgress(new ImportTask.ProgressInfo(100, activity.getString(R.string.exportFinished)));

		this.storage.deleteCacheFilesExcept();
		return exported ? 10 : 30;
	}

	/**
	 * Without POST_NOTIFICATIONS granted, the update is dropped silently. The fixed id 1 makes
	 * each update replace the same notification instead of adding another.
	 */
	private void notifyIfPermitted() {
		int permissionState = ContextCompat.checkSelfPermission(this.activity, Manifest.permission.POST_NOTIFICATIONS);
		if(permissionState != PackageManager.PERMISSION_GRANTED) {
			return;
		}

		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this.activity);
		notificationManager.notify(1, notificationBuilder.build());
	}

	/**
	 * Shares the zip as a content uri from FileProvider. The authority string has to match a
	 * provider declared for the app, otherwise getUriForFile throws, which onPostExecute catches.
	 */
	private void sendEmail() {
		Context context = this.activity.getApplicationContext();
		Uri uri = FileProvider.getUriForFile(context, "org.skydiveapplibrary.provider", this.storage.fileInFilesDir("skydiving_logbook.zip"));
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Skydiving Logbook");
		emailIntent.putExtra(Intent.EXTRA_TEXT, this.activity.getString(R.string.emailBody));
		emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
		emailIntent.setType("application/zip");

		Intent chooserIntent = Intent.createChooser(emailIntent, "Send mail...");
		this.activity.startActivity(chooserIntent);
	}

	/**
	 * Returns null only when an old zip cannot be deleted, and callers then report 30. The archive
	 * holds the XML, the CSV and every exported image, looked up by filename in the image
	 * directory.
	 */
	private File createZipFile() throws IOException {
		File zipFile = this.storage.fileInFilesDir("skydiving_logbook.zip");
		if(zipFile.exists() && !zipFile.delete()) {
			Log.e(toString(), "zip file could not be deleted");
			return null;
		}

		List<File> inputFiles = new ArrayList<>();
		inputFiles.add(this.storage.cacheFile("skydiving_logbook.xml"));
		inputFiles.add(this.storage.cacheFile("skydiving_logbook.csv"));
		for(PhotoAttachment photo : this.exporter.getImages()) {
			inputFiles.add(this.storage.imageFile(photo.getFilename()));
		}

		// zipFiles writes through openFileOutput under the same name, so the archive lands at the
		// zipFile path returned below.
		this.storage.zipFiles("skydiving_logbook.zip", inputFiles);
		return zipFile;
	}

	@Override
	protected Integer doInBackground(Mode... exportTypes) {
		// Starts at 10, so a Mode other than Email, SDCard or DropBox returns success without
		// exporting anything.
		int exportResult = 10;
		// Only the first argument is read, so execute must receive at least one Mode.
		Mode destination = exportTypes[0];
		try {
			this.resultBundle.putString("Export_Type", destination.toString());
			if(destination == Mode.Email) {
				exportResult = exportByEmail();
			}
			else if(destination == Mode.SDCard) {
				exportResult = exportToSdCard();
			}
			else if(destination == Mode.DropBox) {
				exportResult = exportToDropBox();
			}
		} catch(Exception ex) {
			String message = ex.getMessage();
			if(message == null) {
				message = ex.toString();
			}
			resultBundle.putString("Export_Error", message);
			Log.e(ExportTask.class.getCanonicalName(), message);
			exportResult = 30;
		} finally {
			// Runs on every path, so Export_Result always ends with the final code.
			this.resultBundle.putInt("Export_Result", exportResult);
		}
		return exportResult;
	}

	@Override
	protected void onPostExecute(Integer exportResult) {
		progressBar.setVisibility(ProgressBar.INVISIBLE);
		spinner.setVisibility(ProgressBar.INVISIBLE);
		statusText.setText("");

		int messageId;
		switch(exportResult) {
			case 10:
			case 20:
				messageId = R.string.exportSucceeded;
				break;
			case 40:
				messageId = R.string.exportAuthFailed;
				break;
			default:
				messageId = R.string.exportFailed;
		}

		this.finished = true;
		if(this.notifyProgress) {
			// setProgress(0, 0, false) removes the progress bar so the final message stands alone.
			this.notificationBuilder.setProgress(0, 0, false)
					.setContentText(activity.getResources().getString(messageId))
					.setTimeoutAfter(10 * 1000);
			notifyIfPermitted();
		}

		Toast toast = Toast.makeText(activity, messageId, Toast.LENGTH_LONG);
		toast.show();

		activity.findViewById(R.id.exportButton).setEnabled(true);
		activity.findViewById(R.id.importButton).setEnabled(true);

		if(exportResult == 20) { // email
			// The chooser opens only after the buttons are re-enabled. A failure here shows a
			// short toast and is stored under Error, but it does not change the result message.
			try {
				sendEmail();
			} catch(Exception ex) {
				Toast exceptionToast = Toast.makeText(activity, "Error sending email", Toast.LENGTH_SHORT);
				exceptionToast.show();
				String exceptionMessage = ex.getMessage();
				if(exceptionMessage == null) {
					exceptionMessage = ex.toString();
				}
				resultBundle.putString("Error", exceptionMessage);
				Log.e(ExportTask.class.getCanonicalName(), exceptionMessage);
				ex.printStackTrace();
			}
		}

		resultBundle.putString("UserMessage", activity.getResources().getString(messageId));
	}

	@Override
	protected void onProgressUpdate(ImportTask.ProgressInfo... progress) {
		progressBar.setProgress(progress[0].percent);
		TextView statusText = activity.findViewById(R.id.exportStatusText);
		statusText.setText(progress[0].message);

		if(this.notifyProgress) {
			this.notificationBuilder.setProgress(100, progress[0].percent, false)
					.setContentText(progress[0].message)
					.setTimeoutAfter(10 * 1000);
			notifyIfPermitted();
		}
	}
}
