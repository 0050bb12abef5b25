package app.ui;

import android.content.Context;

import app.logbook.LogEntryBackup;

import java.util.List;

/**
 * Multiple-choice list of locations (LogEntryBackup rows) labelled by name. Each row id is the
 * location's _id.
 */
public class LabelChoiceAdapter extends MultiChoiceAdapter {

    public LabelChoiceAdapter(Context context, List locations) {
        super(context, locations);
    }

    @Override
    protected String getLabel(Object item) {
        return getName((LogEntryBackup) item);
    }

    @Override
    public long getItemId(int position) {
        return ((LogEntryBackup) getItems().get(position)).getId();
    }

    protected String getName(LogEntryBackup item) {
        return item.getName();
    }
}
