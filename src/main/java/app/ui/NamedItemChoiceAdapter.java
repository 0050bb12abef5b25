package app.ui;

import android.content.Context;

import app.logbook.LogEntry;

import java.util.List;

/**
 * Multiple-choice list of LogEntry rows labelled by location. Each row id is the entry's exit
 * altitude.
 */
public class NamedItemChoiceAdapter extends MultiChoiceAdapter {

    public NamedItemChoiceAdapter(Context context, List items) {
        super(context, items);
    }

    @Override
    public long getItemId(int position) {
        return ((LogEntry) getItems().get(position)).getExitAltitude();
    }

    @Override
    protected String getLabel(Object item) {
        return getName((LogEntry) item);
    }

    protected String getName(LogEntry item) {
        return item.getLocation();
    }
}
