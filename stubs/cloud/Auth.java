// Stand-in for the Dropbox Android login com.dropbox.core.android.Auth (OAuth2 PKCE through the
// Dropbox app or browser). Nothing is contacted: starting the login grants at once a local
// credential for the app key, and getDbxCredential hands it over once, as the real Auth does after
// the login screen returns to the app (ImportExportActivity.onResume picks it up).
package cloud;

import android.content.Context;
import android.content.Intent;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.oauth.DbxCredential;

import java.util.UUID;

public final class Auth {

	private static DbxCredential obtained;

	private Auth() {
	}

	public static void startOAuth2PKCE(Context context, String appKey, DbxRequestConfig requestConfig) {
		String token = UUID.randomUUID().toString();
		obtained = new DbxCredential("local-" + token, Long.MAX_VALUE, "local-refresh-" + token, appKey);
		// In place of the login screen: reopening the calling screen on top of itself pauses and
		// resumes it, as returning from the real login does, so its onResume picks the credential up.
		context.startActivity(new Intent(context, context.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
	}

	/**
	 * Returns the credential of the last login once, then null until the next login.
	 */
	public static DbxCredential getDbxCredential() {
		DbxCredential credential = obtained;
		obtained = null;
		return credential;
	}
}
