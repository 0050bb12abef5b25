package app.ui;

import android.content.Context;

import app.logbook.Canopy;

import java.util.List;

/**
 * Shows Canopy items by model. The row id is the canopy size, so canopies of equal size share an
 * id.
 */
public class NamedItemAdapter2 extends BaseListAdapter {

    public NamedItemAdapter2(Context context, List items) {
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
