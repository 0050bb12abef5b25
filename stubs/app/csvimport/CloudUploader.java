// Stand-in for the Dropbox client's uploads (com.dropbox.core.v2.DbxClientV2 files().uploadBuilder,
// getMetadata): files go into the local stand-in Dropbox folder named in CredentialStore.
package app.csvimport;

import cloud.UploadException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Uploads with the credential held by CredentialStore; without one, AuthException.
 */
public class CloudUploader {

	/**
	 * Stores the file under its own name, replacing a remote file of that name.
	 */
	public void uploadFile(File file) {
		CredentialStore.requireCredential();
		File target = new File(CredentialStore.remoteFolder(), file.getName());
		try(InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(target)) {
			byte[] buffer = new byte[4096];
			int count;
			while((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} catch(IOException e) {
			throw new UploadException("Dropbox upload failed: " + file.getName(), e);
		}
	}

	public boolean fileExists(String name) {
		CredentialStore.requireCredential();
		return new File(CredentialStore.remoteFolder(), name).isFile();
	}
}
