/*
 * Label strings come from the context passed at construction. The closed spinner and the open list
 * use the two layouts that SpinnerBaseAdapter picks.
 */
package app.ui;

import android.content.Context;

import app.csvimport.WingParameter;

/**
 * Spinner over WingParameter.valueList(), labelled with each parameter's string resource.
 */
public class OptionSpinnerAdapter extends SpinnerBaseAdapter {

    public OptionSpinnerAdapter(Context context) {
        super(context, WingParameter.valueList());
    }

    @Override
    protected String getLabel(Object item) {
        return getTitle((WingParameter) item);
    }

    protected String getTitle(WingParameter item) {
        return getContext().getString(item.getLabelResId());
    }
}
