/*
 * Spinner over every IntervalUnit from IntervalUnit.listAll, each entry labelled with the string
 * resource the unit names through getLabelResId.
 */
package app.ui;

import android.content.Context;

import app.logbook.IntervalUnit;

public class TitleSpinnerAdapter extends SpinnerBaseAdapter {

    public TitleSpinnerAdapter(Context context) {
        super(context, IntervalUnit.listAll());
    }

    @Override
    protected String getLabel(Object item) {
        return getTitle((IntervalUnit) item);
    }

    protected String getTitle(IntervalUnit item) {
        return this.getContext().getString(item.getLabelResId());
    }
}
