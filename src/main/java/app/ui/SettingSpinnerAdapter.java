/*
 * Spinner over every ExportTarget from ExportTarget.getAll, each entry labelled with the string
 * resource the target names through getLabelResId.
 */
package app.ui;

import android.content.Context;

import app.csvimport.ExportTarget;

public class SettingSpinnerAdapter extends SpinnerBaseAdapter {

    public SettingSpinnerAdapter(Context context) {
        super(context, ExportTarget.getAll());
    }

    @Override
    protected String getLabel(Object item) {
        return getTitle((ExportTarget) item);
    }

    protected String getTitle(ExportTarget item) {
        return this.getContext().getString(item.getLabelResId());
    }
}
