package org.pellatix;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import app.logbook.LogEntry2;
import app.logbook2.SettingsStore;


/**
 * The application: holds the jump an open editor parks while it is recreated, and creates the
 * notification channel of the import, export and image move progress.
 */
public class SkydiveApplication extends Application {

    /** Id of the channel that ImportTask, ExportTask and ImageCopyTask post on */
    static final String TRANSFER_CHANNEL_ID = "TransferProgress";

    /** The jump parked by LogEntryEditFragment.saveState, read back by its restoreState */
    private LogEntry2 parkedJump;

    public LogEntry2 getParkedJump() {
        return parkedJump;
    }

    public void setParkedJump(LogEntry2 parkedJump) {
        this.parkedJump = parkedJump;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The chosen light / dark theme holds from the first screen on.
        new SettingsStore(this).applyTheme();
        createTransferChannel();
    }

    private void createTransferChannel() {
        // Channels exist from Android 8; older versions post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(TRANSFER_CHANNEL_ID,
                    getString(R.string.transferChannelName), NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(getString(R.string.transferChannelDescription));
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
    }
}
