/*
 * Multiple-choice list of every FreefallProfile, each row showing the string resource the profile
 * names through getLabelResId, read from the adapter's context.
 */
package app.ui;

import android.content.Context;

import app.logbook.FreefallProfile;

public class CategoryChoiceAdapter extends MultiChoiceAdapter {

    public CategoryChoiceAdapter(Context context) {
        super(context, FreefallProfile.getAll());
    }

    @Override
    protected String getLabel(Object item) {
        return getTitle((FreefallProfile) item);
    }

    protected String getTitle(FreefallProfile item) {
        return this.getContext().getString(item.getLabelResId());
    }
}
