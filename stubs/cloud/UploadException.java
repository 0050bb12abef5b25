// Stand-in for the Dropbox SDK's transfer failures (com.dropbox.core.v2.files.UploadErrorException,
// DownloadErrorException): thrown by the local-folder Dropbox stand-ins when a file cannot be copied
// into or out of the stand-in folder.
package cloud;

public class UploadException extends RuntimeException {

	public UploadException(String message) {
		super(message);
	}

	public UploadException(String message, Throwable cause) {
		super(message, cause);
	}
}
