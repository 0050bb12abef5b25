package org.skydiveapplibrary.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import org.pellatix.R;

/**
 * A preference holding a time in whole seconds; its dialog (app.ui.FreeFallTimePreferenceFragment)
 * edits it as hours, minutes and seconds.
 */
public class FreeFallTimePreference extends DialogPreference {
    private int time;

    public FreeFallTimePreference(Context context) {
        this(context, null);
    }

    public FreeFallTimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.freefall_time_dialog);
    }

    public FreeFallTimePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setDialogLayoutResource(R.layout.freefall_time_dialog);
    }

    /**
     * @return the time in seconds
     */
    public int getTime() {
        return time;
    }

    /**
     * Stores the time in seconds in the shared preferences.
     */
    public void setTime(int time) {
        this.time = time;
        persistInt(time);
        notifyChanged();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray attributes, int index) {
        return attributes.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        setTime(getPersistedInt(defaultValue == null ? 0 : (Integer) defaultValue));
    }
}
