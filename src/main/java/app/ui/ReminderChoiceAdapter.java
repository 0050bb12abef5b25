package app.ui;

import android.content.Context;

import app.logbook.Rig;

import java.util.List;

/**
 * Multiple-choice list of the given Rig objects, each row showing the rig's name. Row ids are the
 * rigs' own ids instead of positions, so every item must be a Rig.
 */
public class ReminderChoiceAdapter extends MultiChoiceAdapter {

    public ReminderChoiceAdapter(Context context, List items) {
        super(context, items);
    }

    @Override
    public long getItemId(int position) {
        return ((Rig) getItems().get(position)).getId();
    }

    @Override
    protected String getLabel(Object item) {
        return getName((Rig) item);
    }

    protected String getName(Rig item) {
        return item.getName();
    }
}
