package app.ui;

import android.content.Context;

import app.logbook.LogEntryBackup;

import java.util.List;

/**
 * List of LogEntryBackup rows labelled by location. Each row id is the backup's exit altitude.
 */
public class LabelListAdapter extends BaseListAdapter {

    public LabelListAdapter(Context context, List labels) {
        super(context, labels);
    }

    @Override
    protected String getLabel(Object item) {
        return getName((LogEntryBackup) item);
    }

    @Override
    public long getItemId(int position) {
        return ((LogEntryBackup) getItems().get(position)).getExitAltitude();
    }

    protected String getName(LogEntryBackup item) {
        return item.getLocation();
    }
}
