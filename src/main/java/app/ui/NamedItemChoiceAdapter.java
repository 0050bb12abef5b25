package app.ui;

import android.content.Context;

import app.logbook.LogEntry;

import java.util.List;

/**
 * Multiple-choice list of aircraft (LogEntry rows) labelled by name. Each row id is the
 * aircraft's _id.
 */
public class NamedItemChoiceAdapter extends MultiChoiceAdapter {

    public NamedItemChoiceAdapter(Context context, List items) {
        super(context, items);
    }

    @Override
    public long getItemId(int position) {
        return ((LogEntry) getItems().get(position)).getId();
    }

    @Override
    protected String getLabel(Object item) {
        return getName((LogEntry) item);
    }

    protected String getName(LogEntry item) {
        return item.getName();
    }
}
