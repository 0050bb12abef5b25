package app.ui;

import android.content.Context;

import app.logbook.Canopy;

import java.util.List;

/**
 * Multi-choice list of skydive types (Canopy items) labelled by name. The row id is the type's
 * _id.
 */
public class NamedListAdapter extends MultiChoiceAdapter {

    public NamedListAdapter(Context context, List items) {
        super(context, items);
    }

    @Override
    protected String getLabel(Object item) {
        return nameOf((Canopy)item);
    }

    protected String nameOf(Canopy skydiveType) {
        return skydiveType.getName();
    }

    @Override
    public long getItemId(int position) {
        return ((Canopy) getItems().get(position)).getId();
    }

}
