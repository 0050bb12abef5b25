// Stand-in for the Dropbox client that holds the logged-in credential and downloads files
// (com.dropbox.core.v2.DbxClientV2 files().download). The remote Dropbox folder is a folder on this
// machine, named by the system property "skydivelog.dropbox.dir" (default: <java.io.tmpdir>/skydivelog-dropbox).
package app.csvimport;

import android.widget.ProgressBar;

import com.dropbox.core.oauth.DbxCredential;

import cloud.AuthException;
import cloud.UploadException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps the credential of the current Dropbox login for CloudUploader and the downloads here.
 * Without a credential every transfer fails with AuthException.
 */
public class CredentialStore {

	private static DbxCredential credential;

	public static void setCredential(DbxCredential newCredential) {
		credential = newCredential;
	}

	static DbxCredential getCredential() {
		return credential;
	}

	/**
	 * The stand-in Dropbox folder, created on first use.
	 */
	static File remoteFolder() {
		String path = System.getProperty("skydivelog.dropbox.dir");
		File folder = path != null && path.length() > 0
				? new File(path)
				: new File(System.getProperty("java.io.tmpdir"), "skydivelog-dropbox");
		folder.mkdirs();
		return folder;
	}

	static void requireCredential() {
		if(credential == null) {
			throw new AuthException("Not logged in to Dropbox");
		}
	}

	/**
	 * Copies the remote file of that name to target, moving the progress bar from 0 to 100.
	 */
	public void downloadFile(String name, File target, ProgressBar progressBar) {
		requireCredential();
		File source = new File(remoteFolder(), name);
		if(!source.isFile()) {
			throw new UploadException("Dropbox file not found: " + name);
		}
		long total = Math.max(1, source.length());
		long done = 0;
		try(InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
			byte[] buffer = new byte[4096];
			int count;
			while((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
				done += count;
				progressBar.setProgress((int) (done * 100 / total));
			}
		} catch(IOException e) {
			throw new UploadException("Dropbox download failed: " + name, e);
		}
	}
}
