package app.ui;

import android.content.Context;

import app.logbook.Canopy;

import java.util.List;

/**
 * Multi-choice list of Canopy items labelled by model. The row id is the canopy size, so equal
 * sizes share an id.
 */
public class NamedListAdapter extends MultiChoiceAdapter {

    public NamedListAdapter(Context context, List items) {
        super(context, items);
    }

    @Override
    protected String getLabel(Object object) {
        return nameOf((Canopy)object);
    }

    protected String nameOf(Canopy object) {
        return object.getModel();
    }

    @Override
    public long getItemId(int position) {

        Object object;
        long   id;

        object = getItems().get(position);
        // The size serves as the item id.
        id     = ((Canopy)object).getSize();

        return id;

    }

}
