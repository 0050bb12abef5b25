/*
 * Handles the app's file work for logbook import and export: buffered copies, zipping into the
 * private files directory, unzipping with a containment check, cache cleanup and image storage.
 * Images are stored under the MD5 hex of their content plus .jpg. They go in an images directory
 * that is internal or external according to the stored setting, which is read on each lookup.
 * Incoming image data first lands in the cache file tempFile.jpg, is hashed, and is then copied
 * into the images directory before the temp file is deleted. The methods that use tempFile.jpg
 * share that one path, so their calls must not overlap.
 */
package app.csvimport;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import app.logbook.LogbookDatabaseHelper;
import app.logbook2.SettingsStore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public final class LogbookFileManager {

	private final Context context;
	private final SettingsStore settings;

	public LogbookFileManager(Context context) {
		this.context = context;
		this.settings = new SettingsStore(context);
	}

	/**
	 * Opens a file in the app's private files directory and truncates it. zipFiles writes through
	 * this, so archives resolve to the same paths as fileInFilesDir.
	 */
	private OutputStream openOutput(String name) throws FileNotFoundException {
		FileOutputStream stream = this.context.openFileOutput(name, Context.MODE_PRIVATE);
		return new BufferedOutputStream(stream);
	}

	/**
	 * Copies into the shared cache file tempFile.jpg, reading the uri through the ContentResolver
	 * (picker uris carry no file path). An unreadable uri throws, and importImage turns this into
	 * null; an empty copy counts as failure and returns null.
	 */
	private File copyUriToFile(Uri uri) throws IOException {
		File destinationFile = cacheFile("tempFile.jpg");
		try (InputStream in = this.context.getContentResolver().openInputStream(uri)) {
			copyStreamToFile(in, destinationFile);
		}
		if(destinationFile.length() == 0) {
			return null;
		}
		return destinationFile;
	}

	/**
	 * Copies until end of stream and leaves both streams open. zipFiles relies on this so the zip
	 * stream stays usable for the following entries.
	 */
	private void copyStream(InputStream inStream, OutputStream outStream) throws IOException {
		byte[] buffer = new byte[2048];
		while(true) {
			int bytesRead = inStream.read(buffer, 0, buffer.length);
			if(bytesRead == -1) {
				break;
			}
			outStream.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * Errors are logged rather than thrown, so the caller continues with whatever file state
	 * remains.
	 */
	private void writeBytes(File file, byte[] bytes) {
		try(FileOutputStream outputStream = new FileOutputStream(file)) {
			outputStream.write(bytes);
			outputStream.flush();
		} catch(Exception ex) {
			Log.e("Parsing error", ex.getMessage());
		}
	}

	/**
	 * Returns false when the source cannot be opened or the copy fails. The source stream is
	 * closed either way.
	 */
	public boolean copyFile(File sourceFile, File destinationFile) {
		boolean success = false;
		try {
			InputStream in = new FileInputStream(sourceFile);
			try {
				success = copyStreamToFile(in, destinationFile);
			} finally {
				in.close();
			}
		} catch(IOException e) {
			Log.e(LogbookFileManager.class.getCanonicalName(), "An error occurred copying file: " + sourceFile, e);
		}
		return success;
	}
	/**
	 * Deletes any existing target first, then syncs the descriptor before closing so the data
	 * reaches storage. A failed sync is only logged. Returns false only when opening, writing or
	 * closing throws.
	 */
	private static boolean copyStreamToFile(InputStream in, File outFile) {
		try {
			if(outFile.exists()) {
				outFile.delete();
			}
			FileOutputStream out = new FileOutputStream(outFile);
			try {
				final byte[] buffer = new byte[4096];
				int count;
				while(true) {
					count = in.read(buffer);
					if(count < 0) {
						break;
					}
					out.write(buffer, 0, count);
				}
			} finally {
				out.flush();
				try {
					out.getFD().sync();
				} catch(IOException e) {
					Log.e(LogbookFileManager.class.getCanonicalName(), "An error occurred copying to file: " + outFile, e);
				}
				out.close();
			}
			return true;
		} catch(IOException e) {
			Log.e(LogbookFileManager.class.getCanonicalName(), "An error occurred copying to file: " + outFile, e);
			return false;
		}
	}

	/**
	 * The target sits at the top of external storage under the source's name, for example
	 * skydiving_logbook.zip. With overwrite false, an existing target makes this return false
	 * without copying.
	 */
	public boolean exportToExternal(String fileName, boolean overwrite) {
		File sourceFile = fileInFilesDir(fileName);
		String targetFilePath = Environment.getExternalStorageDirectory() + "/" + sourceFile.getName();
		File targetFile = new File(targetFilePath);

		if(targetFile.exists() && !overwrite) {
			return false;
		}
		else {
			return copyFile(sourceFile, targetFile);
		}
	}

	/**
	 * The external branch uses the app-specific images directory, which Android returns as null
	 * when shared storage is unavailable. The internal branch builds files/images and creates it
	 * if missing.
	 */
	private File imageDirectoryFor(Boolean external) {
		File imageDir;
		if(external) {
			imageDir = this.context.getExternalFilesDir("images");
		}
		else {
			String imagePath = this.context.getFilesDir().getAbsolutePath() + File.separator + "images";
			imageDir = new File(imagePath);
			if(!imageDir.exists()) {
				imageDir.mkdirs();
			}
		}
		return imageDir;
	}

	private File imageDirectory() {
		return imageDirectoryFor(usesExternalStorage());
	}

	/**
	 * Only a read-write mount counts; a read-only mount returns false.
	 */
	public static boolean isExternalStorageAvailable() {
		boolean available;
		boolean writeable;

		String state = Environment.getExternalStorageState();

		if(Environment.MEDIA_MOUNTED.equals(state)) {
			available = writeable = true;
		}
		else if(Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			available = true;
			writeable = false;
		}
		else {
			available = writeable = false;
		}

		return available && writeable;
	}

	/**
	 * Returns null when the uri cannot be read, yields no bytes, or the copy into the images
	 * directory fails. Identical content maps to the same name, so importing a picture twice
	 * targets one file.
	 */
	public File importImage(Uri imageUri) {
		File tempImage;
		try {
			tempImage = copyUriToFile(imageUri);
			if(tempImage == null) {
				return null;
			}
		} catch(Exception ex) {
			return null;
		}
		String imageName = HashUtil.fileMd5Hex(tempImage.getAbsolutePath());
		File targetImage = imageFile(imageName + ".jpg");
		return moveFile(tempImage, targetImage) ? targetImage : null;
	}

	/**
	 * The source is deleted only after a successful copy; a failed copy keeps it and returns false.
	 */
	private boolean moveFile(File sourceFile,File destinationFile) {
		if(!copyFile(sourceFile, destinationFile)) {
			return false;
		}
		sourceFile.delete();
		return true;
	}

	/**
	 * Leaves the bytes in the shared cache temp file without hashing or moving them.
	 */
	public File writeTempImage(byte[] imageBytes) {
		File tempFile = cacheFile("tempFile.jpg");
		writeBytes(tempFile, imageBytes);
		return tempFile;
	}

	/**
	 * Uses the same naming as importImage but starts from bytes in memory: content whose MD5 hex
	 * is H becomes H.jpg in the images directory.
	 */
	public File saveImageBytes(byte[] imageBytes) {
		File tempFile = cacheFile("tempFile.jpg");
		writeBytes(tempFile, imageBytes);
		String imageName = HashUtil.fileMd5Hex(tempFile.getAbsolutePath());
		File targetImage = imageFile(imageName + ".jpg");
		moveFile(tempFile, targetImage);
		return targetImage;
	}

	/**
	 * UNION removes duplicates across the image and signature tables, so each referenced file name
	 * appears once. It opens its own database handle and closes it together with the cursor.
	 */
	private List listImageNames() {
		LogbookDatabaseHelper helper = new LogbookDatabaseHelper(this.context);
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = null;
		List names = new ArrayList();
		try {
			cursor = db.rawQuery("SELECT distinct Filename FROM log_entry_image UNION SELECT distinct Filename FROM signature", null);
			if(cursor.moveToFirst()) {
				for(int i = 0; i < cursor.getCount(); i++) {
					names.add(cursor.getString(0));
					cursor.moveToNext();
				}
			}
		}
		finally {
			if(cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return names;
	}

	/**
	 * Deletes each file in the image directory whose exact name is not referenced by a log entry
	 * image or signature row. A null external directory means nothing is deleted.
	 */
	public void deleteUnusedImages() {
		File imageDir = imageDirectory();
		if(imageDir == null) {
			return;
		}
		List usedImages = listImageNames();
		File[] files = imageDir.listFiles();
		for(File file : files) {
			if(!(usedImages.contains(file.getName()))) {
				file.delete();
			}
		}
	}

	/**
	 * Each entry is named by the file's base name only, so two inputs with the same name make
	 * putNextEntry throw ZipException. Closing the zip stream in finally writes the archive's
	 * central directory. An existing file of the same name is replaced.
	 */
	public void zipFiles(String fileName, List files) throws IOException {
		InputStream stream = null;
		ZipOutputStream zos = null;
		try {
			zos = new ZipOutputStream(new BufferedOutputStream(this.openOutput(fileName), 2048));
			for(File oneFile : (List<File>)files) {
				stream = new BufferedInputStream(new FileInputStream(oneFile), 2048);
				zos.putNextEntry(new ZipEntry(oneFile.getName()));
				copyStream(stream, zos);
				stream.close();
			}
		} finally {
			if(zos != null) {
				zos.close();
			}
			if(stream != null) {
				stream.close();
			}
		}
	}

	/**
	 * Each entry is written to targetDirectory joined with the entry's stored name.
	 */
	public void unzipFiles(File zipFile, File targetDirectory) throws IOException {
		InputStream stream = null;
		try(ZipFile zip = new ZipFile(zipFile)) {
			Enumeration<? extends ZipEntry> zipFileEntries = zip.entries();
			while(zipFileEntries.hasMoreElements()) {
				ZipEntry entry = zipFileEntries.nextElement();
				String entryName = entry.getName();
				File entryFile = new File(targetDirectory, entryName);
				// skip entries that would end up outside the target directory
				if(!entryFile.getCanonicalPath().startsWith(targetDirectory.getCanonicalPath() + File.separator)) {
					// For example, with target /x/img the entry ../a resolves to /x/a and is
					// skipped. The trailing separator also stops ../img2/a, which resolves to
					// /x/img2/a, from passing the prefix test.
					continue;
				}

				// Each entry's stream is closed before the next one opens. The outer finally
				// closes a stream left open by an exception.
				stream = new BufferedInputStream(zip.getInputStream(entry), 2048);
				copyStreamToFile(stream, entryFile);
				stream.close();
			}
		} finally {
			if(stream != null) {
				stream.close();
			}
		}
	}

	public File fileInFilesDir(String fileName) {
		return new File(this.context.getFilesDir(), fileName);
	}

	public File cacheDir() {
		return this.context.getCacheDir();
	}

	public File cacheFile(String fileName) {
		return new File(cacheDir(), fileName);
	}

	public Writer openCacheWriter(String fileName) throws IOException {
		return new BufferedWriter(new FileWriter(cacheFile(fileName)));
	}

	/**
	 * Compares absolute paths. Called with no arguments, it deletes every top-level cache file.
	 * Subdirectories that still hold files remain, because File.delete cannot remove them.
	 */
	public void deleteCacheFilesExcept(File... keepFiles) {
		File[] files = cacheDir().listFiles();
		if(files != null) {
			nextFile:
			for(File cachedFile : files) {
				for(File keepFile : keepFiles) {
					if(cachedFile.getAbsolutePath().equals(keepFile.getAbsolutePath())) {
						continue nextFile;
					}
				}
				cachedFile.delete();
			}
		}
	}

	/**
	 * Returns null on any failure instead of throwing.
	 */
	public byte[] readFileBytes(File file) {
		InputStream is;
		try {
			is = new BufferedInputStream(new FileInputStream(file));
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			while(is.available() > 0) {
				baos.write(is.read());
			}
			is.close();
			return baos.toByteArray();
		} catch(Exception e) {
			return null;
		}
	}

	public File externalFile(String fileName) {
		return new File(Environment.getExternalStorageDirectory(), fileName);
	}

	/**
	 * Resolves against whichever directory the current setting selects, so changing the setting
	 * redirects later lookups without moving existing files.
	 */
	public File imageFile(String name) {
		return imageFileIn(name, usesExternalStorage());
	}

	public File imageFileIn(String name, Boolean external) {
		File imageDir = imageDirectoryFor(external);
		return new File(imageDir, name);
	}

	public Boolean usesExternalStorage() {
		return this.settings.isExternalStorage();
	}

	/**
	 * Returns the MD5 hex without the .jpg extension, while the stored file is named with it.
	 */
	public String importCacheFile(String fileName) {
		File cachedFile = cacheFile(fileName);
		String imageName = HashUtil.fileMd5Hex(cachedFile.getAbsolutePath());
		File targetImage = imageFile(imageName + ".jpg");
		moveFile(cachedFile, targetImage);
		return imageName;
	}
}
