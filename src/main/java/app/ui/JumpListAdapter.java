/*
 * Binds rows of a jump-log cursor to list items inflated from jumpListItem. For each row, bindView
 * reads the id, number, type, location, aircraft, date, notes and signature columns, formats the
 * number and date, and fills or hides the text views. It shows a signature icon when signature_id
 * is non-null. A list of selected row ids, changed through toggleSelection, decides which checkbox
 * image each row shows while multiSelect is on; outside that mode each toggle resets the list to
 * one id.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import app.logbook.LogbookDatabaseHelper;
import org.pellatix.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JumpListAdapter extends CursorAdapter {

    /**
     * Read by bindView and toggleSelection. Changing it does not rebind visible rows; they pick up
     * the new value when they are next bound.
     */
    public boolean multiSelect;

    /**
     * Holds boxed _id values; contains and remove compare them by Integer equality.
     */
    private final List selectedIds = new ArrayList<>();

    public JumpListAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
    }

    /**
     * Sets the hint, not the text. The view is hidden when text is empty and shown otherwise.
     */
    private void bindHint(View view, int id, String text) {

        TextView textView;

        textView = view.findViewById(id);
        if (textView != null) {
            textView.setHint(text);
            textView.setVisibility((FormatUtils.isEmpty(text))? View.GONE: View.VISIBLE);
        }

    }

    /**
     * Passes false, so the view stays visible even when text is empty.
     */
    private void bindTextOrHide(View view, int id, String text) {
        bindText(view, id, text, false);
    }

    /**
     * The view is hidden only when hideWhenEmpty is true and text is empty. A missing view id is
     * ignored.
     */
    private void bindText(View view, int id, String text, boolean hideWhenEmpty) {

        TextView textView;

        textView = view.findViewById(id);
        if (textView != null) {
            textView.setText(text);
            textView.setVisibility((hideWhenEmpty && FormatUtils.isEmpty(text))? View.GONE: View.VISIBLE);
        }

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        Integer id;

        ImageView imageView;
        String jumpNumber;
        String location;
        Integer signatureId;
        int jumpNumberInt;
        String date;
        String skydiveType;
        String aircraft;
        Date jumpDate;
        String notes;

        id = LogbookDatabaseHelper.getInteger(cursor,"_id");

        jumpNumberInt = LogbookDatabaseHelper.getInteger(cursor,"jump_number");
        skydiveType = LogbookDatabaseHelper.getString(cursor,"skydive_type_name");
        location = LogbookDatabaseHelper.getString(cursor,"location_name");
        aircraft = LogbookDatabaseHelper.getString(cursor,"aircraft_name");
        jumpDate = LogbookDatabaseHelper.getDate(cursor,"date");
        notes = LogbookDatabaseHelper.getString(cursor,"notes");
        // A null signature_id hides the signature icon below.
        signatureId = LogbookDatabaseHelper.getInteger(cursor,"signature_id");

        jumpNumber = FormatUtils.formatInt(jumpNumberInt);
        date = FormatUtils.formatDate(context,jumpDate);

        // Jump number, location and date stay visible even when empty, type and aircraft hide when
        // empty, and notes become the hint rather than the text.
        bindTextOrHide(view, R.id.jumpNumber,jumpNumber);
        bindTextOrHide(view, R.id.location,location);
        bindTextOrHide(view, R.id.date,date);
        bindText(view, R.id.skydiveType,skydiveType, true);
        bindText(view, R.id.aircraft,aircraft, true);
        bindHint(view, R.id.notes,notes);

        imageView = view.findViewById(R.id.signatureIcon);
        if (imageView != null) {
            imageView.setVisibility((signatureId == null)? View.GONE: View.VISIBLE);
        }

        imageView = view.findViewById(R.id.selectionIcon);
        // The checkbox state depends on whether this row's _id is in selectedIds, so a toggled row
        // shows its new state only after it is rebound.
        if (multiSelect) {
            if (selectedIds.contains(id)) {
                imageView.setImageResource(R.drawable.checkboxChecked);
                imageView.setColorFilter(ContextCompat.getColor(context, R.color.iconTint), PorterDuff.Mode.LIGHTEN);
            } else {
                imageView.setImageResource(R.drawable.checkboxUnchecked);
                imageView.setColorFilter(ContextCompat.getColor(context, R.color.iconTint), PorterDuff.Mode.LIGHTEN);
            }
            imageView.setVisibility(View.VISIBLE);
        } else {
            // The drawable is cleared because CursorAdapter reuses item views, which may still
            // carry a checkbox from an earlier binding.
            imageView.setImageDrawable(null);
            imageView.setVisibility(View.GONE);
        }

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return View.inflate(context, R.layout.jumpListItem, null);
    }

    public void clearSelection() {
        selectedIds.clear();
    }

    public ArrayList<Integer> getSelectedIds() {
        // Returns the internal list itself, not a copy, so changes made by the caller alter the
        // selection.
        return (ArrayList<Integer>)selectedIds;
    }

    public boolean toggleSelection(int id) {
        // Outside multi-select mode the list is emptied first, so the id is always added, true is
        // returned and only that id remains. In multi-select mode, toggling the same id a second
        // time removes it and returns false.
        if (!multiSelect)
            clearSelection();
        if (selectedIds.contains(id)) {
            // The cast selects remove(Object); passing the int would call remove(int) and treat
            // the id as an index.
            selectedIds.remove((Integer)id);
            return false;
        } else {
            selectedIds.add(id);
            return true;
        }
    }

}
