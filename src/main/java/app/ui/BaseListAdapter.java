/*
 * Base for list and spinner adapters that show each item of a List as one line of text. Subclasses
 * supply the text through getLabel, and createView inflates or reuses a TextView row from a chosen
 * layout and writes that label into it. getView here uses the plain single-line list row, and
 * subclasses pass other layouts.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public abstract class BaseListAdapter extends BaseAdapter {

    private final Context context;
    private final List items;

    BaseListAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    Context getContext() {
        return context;
    }

    public List getItems() {
        return items;
    }

    protected abstract String getLabel(Object item);

    /**
     * The layout's root must be a TextView, because the inflated or recycled view is cast to one.
     * A recycled convertView is relabelled instead of being inflated again.
     */
    View createView(int position, View convertView, ViewGroup parent, int layout) {
        if (convertView == null) {
            convertView = View.inflate(context, layout, null);
        }
        TextView view = (TextView) convertView;
        Object item = items.get(position);
        String label = this.getLabel(item);
        view.setText(label);
        return view;
    }

    /**
     * Returns -1 when the item is not in the list.
     */
    public int getPosition(Object item) {
        return items.indexOf(item);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent, android.R.layout.simple_list_item_1);
    }
}
