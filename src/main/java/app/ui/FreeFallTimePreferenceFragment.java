package app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceDialogFragmentCompat;

import org.pellatix.R;

import org.skydiveapplibrary.ui.FreeFallTimePreference;

/**
 * Dialog fragment of a {@link FreeFallTimePreference} that edits the time as hours, minutes and seconds.
 */
public class FreeFallTimePreferenceFragment extends PreferenceDialogFragmentCompat {
    /**
     * TextView where the hours value is set.
     */
    private TextView hoursView;
    /**
     * TextView where the minutes value is set.
     */
    private TextView minutesView;
    /**
     * TextView where the seconds value is set.
     */
    private TextView secondsView;

    /**
     * A new instance is created and initialized with the associated key.
     *
     * @param key Key of associated {@link FreeFallTimePreference}
     * @return a new instance of FreeFallTimePreferenceFragment
     */
    public static FreeFallTimePreferenceFragment newInstance(String key) {
        FreeFallTimePreferenceFragment dialogFragment = new FreeFallTimePreferenceFragment();
        Bundle args = new Bundle(1);
        // The base dialog class finds its preference through this "key" argument.
        args.putString("key", key);
        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    /**
     * Register the widgets and set the values.
     *
     * @param view The dialogs view
     */
    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        //  Get the set values
        FreeFallTimePreference dialogPreference = (FreeFallTimePreference) this.getPreference();
        int time = dialogPreference.getTime();
        // Splits the stored seconds into parts, e.g. 3725 gives 1 hour, 2 minutes and 5 seconds.
        int hours = time / 3600;
        time = time % 3600;
        int minutes = time / 60;
        int seconds = time % 60;

        //  Read the layout variables
        hoursView = view.findViewById(R.id.hoursText);
        minutesView = view.findViewById(R.id.minutesText);
        secondsView = view.findViewById(R.id.secondsText);

        //  Set the values
        hoursView.setText(FormatUtils.formatInt(hours));
        minutesView.setText(FormatUtils.formatInt(minutes));
        secondsView.setText(FormatUtils.formatInt(seconds));
    }

    /**
     * Stores the entered time in the preference if the dialog was confirmed.
     *
     * @param positiveResult True if user clicked the OK button
     */
    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // Blank or unparseable fields count as 0. Fields are not range-checked, so 90 minutes
            // adds 5400 seconds. Grouped text like "1,000" parses because the same format wrote
            // it.
            int hours = FormatUtils.parseIntOrDefault(hoursView.getText() == null ? null : hoursView.getText().toString(), 0);
            int minutes = FormatUtils.parseIntOrDefault(minutesView.getText() == null ? null : minutesView.getText().toString(), 0);
            int seconds = FormatUtils.parseIntOrDefault(secondsView.getText() == null ? null : secondsView.getText().toString(), 0);
            // For example, 1, 2 and 5 give 3600 + 120 + 5 = 3725.
            int time = 3600 * hours + 60 * minutes + seconds;

            FreeFallTimePreference dialogPreference = (FreeFallTimePreference) this.getPreference();
            dialogPreference.setTime(time);
        }
    }
}
