/*
 * Base for spinners over a list of items. The closed spinner shows the selected label in the
 * compact spinner item layout, and the opened list shows each label in the larger drop-down item
 * layout.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class SpinnerBaseAdapter extends BaseListAdapter {

    SpinnerBaseAdapter(Context context, List items) {
        super(context, items);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent, android.R.layout.simple_spinner_item);
    }
}
