package app.ui;

import android.content.Context;

import app.logbook.LogEntry;

import java.util.List;

/**
 * Plain list of LogEntry rows labelled by location. Row ids are exit altitudes, so equal altitudes
 * give equal ids.
 */
public class NamedItemAdapter extends BaseListAdapter {

    public NamedItemAdapter(Context context, List items) {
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
