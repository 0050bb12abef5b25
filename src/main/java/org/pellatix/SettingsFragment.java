package org.pellatix;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import org.skydiveapplibrary.ui.FreeFallTimePreference;


import app.csvimport.ImageCopyTask;
import app.csvimport.LogbookFileManager;
import app.logbook2.SettingsStore;
import app.ui.FreeFallTimePreferenceFragment;

/**
 * Manages the settings for this application.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * Copies images after the user confirms a storage change. Result 13 keeps the new setting; any
     * other result flips it back.
     */
    private class MoveStorageTask extends ImageCopyTask
    {
        MoveStorageTask()
        {
            super(appContext);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // Any result other than 13 reverts the storage setting
            if (result == 13) {
                restartNeeded = true;
            } else {
                toggleStorageLocation();
            }
        }
    }

    private Context appContext;
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    private boolean restartNeeded;
    private boolean suppressChange;
    private SettingsStore settingsHelper;

    private void startMoveTask() {
        MoveStorageTask moveTask = new MoveStorageTask();

        moveTask.execute();
    }

    // Take action when the preferences change
    private void onPreferenceChanged(SharedPreferences preferences, String key) {
        // Swallows exactly one change event, the one written by toggleStorageLocation.
        if (suppressChange) {
            suppressChange = false;
            return;
        }

        // Unlisted keys reset this below, so only the listed keys trigger a restart.
        restartNeeded = true;

        switch (key) {
            case "storage_location":
                // Move files to chosen location
                settingsHelper.reloadPreferences();
                showStorageDialog();
                // No restart here: finishing the activity would take the move dialog with it.
                restartNeeded = false;
                break;
            case "theme":
                settingsHelper.applyTheme();
                break;
            case "locale_override":
                LocaleHelper.applyLocale(getContext());
                restartNeeded = true;
                break;
            default:
                restartNeeded = false;
                break;
        }

        // getActivity() is null once the fragment is detached; no restart happens then.
        if (restartNeeded && getActivity() != null) {
            // Restart the main and settings activities
            getActivity().finish();

            // Start up main activity
            Intent intent = new Intent(appContext, SkyDiveLog2.class);
            Intent settingsIntent = new Intent(appContext, SettingsActivity.class);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);
            // Started after the main activity so that settings ends up on top.
            startActivity(settingsIntent);
        }
        // Cleared so each change decides on a restart afresh.
        restartNeeded = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getContext();
        settingsHelper = new SettingsStore(appContext);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey){
        setPreferencesFromResource(R.xml.preferences, rootKey);

        findPreference("version").setSummary("2.2.4b");
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference)
    {
        FreeFallTimePreferenceFragment dialogFragment = null;
        // Only FreeFallTimePreference gets the custom dialog; other types use the default dialogs.
        if (preference instanceof FreeFallTimePreference)
        {
            dialogFragment = FreeFallTimePreferenceFragment.newInstance(preference.getKey());
        }

        if (dialogFragment != null)
        {
            // The target fragment lets the dialog report its value back to this fragment.
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(getParentFragmentManager(), "androidx.preference.PreferenceFragment.DIALOG");
        }
        else
        {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        preferenceListener = (sharedPreferences, key) -> onPreferenceChanged(sharedPreferences, key);
        // Registered here and unregistered in onPause, so changes are handled only while this is
        // active.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(
                preferenceListener);

        // If storage isn't available, don't allow choosing it
        if (!LogbookFileManager.isExternalStorageAvailable()) {
            findPreference("storage_location").setEnabled(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    // Move the files once the user confirms
    private void onMoveConfirmed(DialogInterface dialog, int which) {
        startMoveTask();
    }

    // Revert the storage choice when the move is declined
    private void onMoveDeclined(DialogInterface dialog, int which) {
        toggleStorageLocation();
    }

    // Revert the storage choice when the dialog is dismissed
    private void onMoveDismissed(DialogInterface dialog) {
        toggleStorageLocation();
    }

    // Flip the storage setting back and reload the preferences
    private void toggleStorageLocation() {
        // Must be set before the write below, so the resulting change event does not reopen the
        // storage dialog.
        suppressChange = true;
        settingsHelper.setExternalStorage(!settingsHelper.isExternalStorage());
        // The screen is rebuilt from XML so it shows the reverted value.
        getPreferenceScreen().removeAll();
        addPreferencesFromResource(R.xml.preferences);
        findPreference("version").setSummary("2.2.4b");
    }

    // Show a dialog with move option
    private void showStorageDialog() {
        Context context = new ContextThemeWrapper(appContext, R.style.dialog_theme);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The message reflects the value already saved by the change.
        if (settingsHelper.isExternalStorage()) {
            builder.setMessage(R.string.storage_external_message);
        } else {
            builder.setMessage(R.string.storage_internal_message);
        }
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.storage_move_title);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> SettingsFragment.this.onMoveConfirmed(dialog, which));
        builder.setNeutralButton(R.string.cancel, (dialog, which) -> SettingsFragment.this.onMoveDeclined(dialog, which));
        // Dismissing with Back or outside the dialog, like Cancel, flips the setting back; OK's own
        // dismissal does not cancel, so the move stands.
        builder.setOnCancelListener(dialog -> SettingsFragment.this.onMoveDismissed(dialog));
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
