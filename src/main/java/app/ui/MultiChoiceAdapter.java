/*
 * Base for lists whose rows carry a check mark: it renders each item's label in the platform's
 * multiple-choice row instead of the plain list row.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class MultiChoiceAdapter extends BaseListAdapter {

    MultiChoiceAdapter(Context context, List items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent, android.R.layout.simple_list_item_multiple_choice);
    }
}
