package app.csvimport;

import android.content.Context;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AlertDialog;

import app.logbook.Rig;
import app.logbook.ServiceItem;
import app.logbook2.RigRepository;
import org.pellatix.R;

import java.util.List;

/**
 * Handles checking the due dates of rigs and warning the user if anything is due.
 * <p>
 * This class maintains a single instance and keeps track of whether warnings have already
 * been shown.
 * </p>
 */
public class DueReminder {
    /**
     * A single shared instance, so the pending flag is kept across all callers for the life of the
     * process.
     */
    private static final DueReminder instance = new DueReminder();

    // True if due dates should be checked on the next call
    private boolean pending = true;

    public static DueReminder getInstance() {
        return instance;
    }

    /**
     * @return true if any rig has a due item
     */
    private boolean hasDueItems(final Context context) {
        // Returns at the first rig that is past due or due soon. An empty rig list gives false.
        final RigRepository repository = new RigRepository(context);
        final List<Rig> rigList = repository.listActiveRigs();

        for (final Rig rig : rigList) {
            final ServiceItem.ServiceStatus status = rig.getServiceStatus();

            if ((status == ServiceItem.ServiceStatus.PastDue) || (status == ServiceItem.ServiceStatus.DueSoon)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resets the state so that the next try to find something due will show warnings.
     */
    public void reset() {
        pending = true;
    }

    public void showIfDue(final Context context) {
        // Don't check anything if this is already shown
        if (!pending)
            return;

        // Remember that we've been asked and don't ask again until something triggers it again
        pending = false;
        // pending is cleared before the check. A check that finds nothing due therefore also stays
        // quiet until reset is called.
        if (hasDueItems(context)) {
            // The themed wrapper gives the dialog the app's alert style regardless of the theme of
            // the passed context.
            final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,
                R.style.alert_dialog_theme));

            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.setTitle(R.string.rig_due_title);
            builder.setMessage(R.string.rig_due_message);
            builder.create()
                .show();
        }
    }

    private DueReminder() {
    }
}
