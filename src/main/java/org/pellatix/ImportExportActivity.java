package org.pellatix;

import android.Manifest;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import cloud.Auth;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.json.JsonReadException;
import com.dropbox.core.oauth.DbxCredential;


import app.csvimport.CredentialStore;
import app.csvimport.ExportTask;
import app.csvimport.ExportTarget;
import app.csvimport.ImportTask;
import app.csvimport.Mode;

import app.ui.ModeSpinnerAdapter;
import app.ui.SettingSpinnerAdapter;

/**
 * Screen for exporting log entries and importing them. The awaitingSync and awaitingImport flags
 * keep a request alive across the Dropbox login redirect, and onResume picks it up again once a
 * credential is stored.
 */
public class ImportExportActivity extends SkydiveBaseActivity {

    private ImportTask importTask;
    private ExportTask syncTask;
	private final View.OnClickListener onLoginClick = view -> ImportExportActivity.this.onLoginButtonClick( view );
	/**
	 * This variable represents whether or not log entry sync is waiting for the user to be
	 * redirected back to this app after Dropbox login is completed.
	 *
	 * This will happen if a user has never authenticated with Dropbox before, or
	 * if the authentication has been revoked, and the user taps the sync button.
	 */
	private boolean awaitingSync = false;
	/**
	 * This variable represents whether or not log entry import is waiting for the user to be
	 * redirected back to this app after Dropbox login is completed.
	 *
	 * This will happen if a user has never authenticated with Dropbox before, or
	 * if the authentication has been revoked, and the user taps the import button.
	 */
	private boolean awaitingImport = false;
    private boolean openedFromIntent = false;

	private final View.OnClickListener onSyncClick = view -> ImportExportActivity.this.onSyncButtonClick( view );

	/**
	 * Static, so every instance shares it. onCreate reassigns it, and toggleDropboxLogin and
	 * onResume read it, so onCreate must run before either. It opens the same
	 * "dropbox_preferences" file that isDropboxLoggedIn reads.
	 */
	private static SharedPreferences prefs;
	private final View.OnClickListener onPickFileClick = view -> ImportExportActivity.this.onPickFileButtonClick( view );

	/**
	 * The import is marked pending before branching. If the login redirect is taken, onResume can
	 * then start the import once a credential exists.
	 */
	private void chooseImportSource()
	{
		awaitingSync = false;
		awaitingImport = true;
		final Spinner importSpinner = findViewById( R.id.k );
		ExportTarget mode = (ExportTarget) importSpinner.getSelectedItem();
		// Login is started only when the Dropbox app is installed. With Dropbox selected, no
		// credential and no app, this falls through to startImport(null).
		if ( mode == ExportTarget.DropBox && !isDropboxLoggedIn() && isDropboxAppInstalled() )
		{
			toggleDropboxLogin();
		}
		else if ( mode == ExportTarget.SDCard && ensureStoragePermission() )
		{
			awaitingImport = false; //not pending: once approved, the user taps again
			return; //wait until user approves the permission
		}
		else if ( mode == ExportTarget.CSVfile )
		{
			awaitingImport = false; //the picked file arrives in onActivityResult
			Intent intent = new Intent( Intent.ACTION_GET_CONTENT );
			intent.addCategory( Intent.CATEGORY_OPENABLE );
			intent.setType( "*/*" );
			// Request code 1 is the one onActivityResult accepts as a picked CSV file.
			startActivityForResult( intent, 1 );
		}
		else
		{
			startImport( null );
		}
	}

	private void setupViews()
	{

		Toolbar tool = findViewById( R.id.u1 );
		setSupportActionBar( tool );
		if ( getSupportActionBar() != null )
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled( true );
			getSupportActionBar().setTitle( getString( R.string.k0 ) );
		}

		Spinner syncModeSpinner = findViewById( R.id.i );
		syncModeSpinner.setAdapter( new ModeSpinnerAdapter(this) );

		Button syncButton = findViewById( R.id.exportButton );
		syncButton.setOnClickListener( onSyncClick );

		Spinner importSpinner = findViewById( R.id.k );
		importSpinner.setAdapter( new SettingSpinnerAdapter( this ) );

		Button pickFile = findViewById( R.id.importButton );
		pickFile.setOnClickListener( onPickFileClick );

		Button loginButton = findViewById( R.id.X );
		loginButton.setOnClickListener( onLoginClick);
	}

	private void onLoginButtonClick( View v )
	{
		toggleDropboxLogin();
	}

	private void onSyncButtonClick( View v )
	{
		startStorageSync();
	}

	private void onPickFileButtonClick( View v )
	{
		chooseImportSource();
	}

	private void toggleDropboxLogin()
	{
		if ( isDropboxLoggedIn() )
		{
			// Both this and isDropboxLoggedIn use the "credential" key in "dropbox_preferences",
			// so removing it switches the button back to the login text.
			prefs.edit().remove( "credential" ).apply();
			CredentialStore.setCredential( null );
			Toast.makeText( ImportExportActivity.this, R.string.q, Toast.LENGTH_LONG ).show();
			refreshLoginText();
		}
		else
		{
			DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder( "SkydiveLog" ).build();
			Auth.startOAuth2PKCE( this, getString( R.string.h ), requestConfig );
		}
	}

	private void refreshLoginText()
	{
		Log.i( ImportExportActivity.class.getCanonicalName(), "updateLoginLogoutText() was called" );
		String text = isDropboxLoggedIn() ?
				getString( R.string.s ) :
				getString( R.string.r );
		final Button button = findViewById( R.id.X );
		button.setText( text );
	}

	@SuppressWarnings("BooleanMethodIsAlwaysInverted")
	private boolean isDropboxAppInstalled()
	{
		Intent test = new Intent(Intent.ACTION_VIEW);
		// The "db-" scheme uses the same string that Auth.startOAuth2PKCE receives. The result is true only if
		// at least one installed activity answers that scheme.
		String uri = "db-" + getString( R.string.h );
		test.setData( Uri.parse(uri + "://1/test") );
		return getPackageManager().queryIntentActivities(test, 0).size() != 0;
	}

	private void startDropboxSync()
	{
		final Spinner syncModeSpinner = findViewById( R.id.i );
		Mode mode = (Mode) syncModeSpinner.getSelectedItem();
		syncTask = new ExportTask( this );
		syncTask.execute( mode );
		// Both flags are cleared once the task starts, so a later onResume does not start it a
		// second time.
		awaitingSync = false;
		awaitingImport = false; //If a sync was requested, any waiting import request is cancelled
	}

	private void startImport(Uri data)
	{
		//the data is not null when file is picked in Android file picker.
		//in this case nothing is passed by clicking the import button.
		final Spinner importSpinner = findViewById( R.id.k );
		ExportTarget mode = (ExportTarget) importSpinner.getSelectedItem();
		importTask = new ImportTask( this, mode, data );
		importTask.execute();
		//if an import is requested, any waiting Dropbox sync is cancelled
		awaitingSync = false;
		awaitingImport = false;
	}

	/**
	 * Starts an export with the selected mode, logging in to Dropbox or asking for the
	 * storage permission first when that is needed.
	 */
	private void startStorageSync()
	{
		// The sync is marked pending before branching, so a login redirect ends in
		// startDropboxSync from onResume.
		awaitingSync = true;
		awaitingImport = false; //If a sync was requested, any waiting import request is cancelled

        final Spinner syncModeSpinner = findViewById( R.id.i );
		final Mode mode = (Mode) syncModeSpinner.getSelectedItem();
		// When the Dropbox app is missing, the sync starts at once even without a credential.
		if ( mode == Mode.DropBox && !isDropboxLoggedIn() && isDropboxAppInstalled() )
		{
			// start login request (will redirect here later if successful
			toggleDropboxLogin();
		}
		else if ( mode == Mode.SDCard && ensureStoragePermission() )
		{
			awaitingSync = false; //not pending: once approved, the user taps again
			return; //wait until user approves the permission
		}
		else
		{
			startDropboxSync();
		}
	}

    /**
     * Checks if the user has given this app permission to write to storage.
     * If not, requests the permission.
     *
     * @return  true if permission needs to be granted by user, false otherwise.
     */
    private boolean ensureStoragePermission() {
        int permissionCheck = ContextCompat.checkSelfPermission( this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Request code 0. The method returns true whenever a request was sent, and callers
            // then stop and wait instead of proceeding.
            ActivityCompat.requestPermissions( this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0);
        }
        return permissionCheck != PackageManager.PERMISSION_GRANTED;
    }

	protected boolean isDropboxLoggedIn()
	{
		// Only the presence of a stored credential string counts as logged in. Its content is not
		// checked here.
		SharedPreferences dropboxPrefs = getSharedPreferences("dropbox_preferences", Context.MODE_PRIVATE);
		String credential = dropboxPrefs.getString("credential", null);
		return credential != null;
	}

	/**
	 * Receives the file picked for a CSV import.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or a result with no data starts nothing.
		if ( requestCode == 1 && resultCode == RESULT_OK && data != null ) {
			// This is a CSV import
			startImport( data.getData() );
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
        // When opened by another app's import intent, backing out also opens SkyDiveLog2 after
        // this activity finishes.
        if (openedFromIntent)
        {
            Intent intent = new Intent( this, SkyDiveLog2.class );
			startActivity( intent );
        }
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences( "dropbox_preferences", Context.MODE_PRIVATE );

        setContentView( R.layout.f );

		setupViews();

		// A freshly created activity starts with no pending sync or import.
		awaitingSync = false;
		awaitingImport = false;
    }

	@Override
	public void onPause() {
		super.onPause();
		NotificationManagerCompat notifierManager = NotificationManagerCompat.from( this );
		// A task or its notification builder may be null, so both are checked before use.
		if ( importTask != null && importTask.notificationBuilder != null )
		{
			importTask.notificationsEnabled = true;
			if ( importTask.finished )
			{
				notifierManager.cancel(1);
			}
			else if ( ContextCompat.checkSelfPermission( this, Manifest.permission.POST_NOTIFICATIONS ) != PackageManager.PERMISSION_GRANTED )
			{
				// Without notification permission, an unfinished import returns here, which also
				// skips the sync block below.
				return;
			}
			else
			{
				Notification notification = importTask.notificationBuilder.build();
				notifierManager.notify(1, notification);
			}
		}
		if ( syncTask != null && syncTask.notificationBuilder != null )
		{
			syncTask.notifyProgress = true;
			if ( syncTask.finished )
			{
				//hides the "completed" left over from a previous sync event
				notifierManager.cancel(1);
			}
			else
			{
				// the result is not used; an unfinished sync is posted either way
				ContextCompat.checkSelfPermission( this, Manifest.permission.POST_NOTIFICATIONS );
				Notification notification = syncTask.notificationBuilder.build();
				notifierManager.notify(1, notification);
			}
		}
	}

    @Override
    public void onResume() {
        super.onResume();

		if ( importTask != null && importTask.notificationBuilder != null )
		{
			importTask.notificationsEnabled = false;
			NotificationManagerCompat.from( this ).cancel(1);
		}
		if ( syncTask != null && syncTask.notificationBuilder != null )
		{
			syncTask.notifyProgress = false;
			NotificationManagerCompat.from( this ).cancel(1);
		}

		// Check Dropbox login status
		String storedCredential = prefs.getString( "credential", null );
		if ( storedCredential == null )
		{
			// check if just got credential back from OAuth
			DbxCredential credential = Auth.getDbxCredential();
			// The credential is both persisted and handed to CredentialStore, so later resumes
			// take the else branch.
			if ( credential != null )
			{
				storedCredential = credential.toString();
				prefs.edit().putString( "credential", storedCredential ).apply();
				CredentialStore.setCredential(credential);
			}
		}
		else
		{
			try
			{
				CredentialStore.setCredential(
						DbxCredential.Reader.readFully( storedCredential )
				);
			}
			catch (JsonReadException e)
			{
				// A stored string that fails to parse is dropped, which leaves the user logged out.
				prefs.edit().remove( "credential" ).apply();
			}
		}
		// Runs after the credential check so the button text matches the state just stored.
		refreshLoginText();

        // Check whether launched in order to import
        final Intent intent = getIntent();
        // This runs on every resume, so the dialog appears again each time until it is answered
        // (answering takes the data off the launching intent).
        if ( intent.getData() != null )
        {
            openedFromIntent = true;
            // Received intent to do a data import of this csv from another app.
            // Show a dialog asking if they want to import.
            final AlertDialog.Builder builder = new AlertDialog.Builder(ImportExportActivity.this);
            builder.setMessage( R.string.G )
                    .setTitle( R.string.i )
                    .setPositiveButton( R.string.V1, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick( DialogInterface dialog, int which )
                {
                    //if permitted, start import (if not permitted, dialog with request access appears)
                    final boolean notAllowedByStoragePermission = ensureStoragePermission();
                    // If a permission request was just sent, no import starts from this tap.
                    if ( !notAllowedByStoragePermission )
                    {
                        ImportExportActivity.this.startImport( getIntent().getData() );
                        getIntent().setData( null );
                    }
                }
            } ).setNegativeButton( R.string.n, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick( DialogInterface dialog, int which )
                {
                    Toast.makeText( getApplicationContext(), R.string.b0, Toast.LENGTH_LONG ).show();
                    getIntent().setData( null );
                }
            } );
            final AlertDialog dialog = builder.create();

            dialog.show();
        }
        else if ( isDropboxLoggedIn() )
        {
            // Pending work resumes only once logged in. Sync is checked first, though setting
            // either flag clears the other.
            if ( awaitingSync )
            {
                startDropboxSync();
            }
            else if ( awaitingImport )
			{
				startImport( null );
			}
        }
        else
        {
            // User is not logged in, and also not importing or syncing (didn't get to the intent
            // import step), so cancel any pending import or export
            awaitingSync = false;
            awaitingImport = false;
        }
    }
}
