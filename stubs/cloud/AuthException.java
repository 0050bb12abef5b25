// Stand-in for the Dropbox SDK's authentication failure (com.dropbox.core.InvalidAccessTokenException
// and friends): thrown by the local-folder Dropbox stand-ins when no credential is stored.
package cloud;

public class AuthException extends RuntimeException {

	public AuthException(String message) {
		super(message);
	}
}
