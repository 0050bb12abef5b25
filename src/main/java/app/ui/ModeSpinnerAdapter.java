/*
 * Spinner over every Mode from Mode.getAll, each entry labelled with the string resource the mode
 * names through getLabelResId.
 */
package app.ui;

import android.content.Context;

import app.csvimport.Mode;

public class ModeSpinnerAdapter extends SpinnerBaseAdapter {

    public ModeSpinnerAdapter(Context context) {
        super(context, Mode.getAll());
    }

    @Override
    protected String getLabel(Object item) {
        return getTitle((Mode) item);
    }

    protected String getTitle(Mode item) {
        return this.getContext().getString(item.getLabelResId());
    }
}
