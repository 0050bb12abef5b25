package app.ui;

import android.content.Context;

import app.logbook.LogEntry;

import java.util.List;

/**
 * Plain list of aircraft (LogEntry rows) labelled by name. Row ids are the aircraft's _ids.
 */
public class NamedItemAdapter extends BaseListAdapter {

    public NamedItemAdapter(Context context, List items) {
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
