/*
 * Expandable list with two fixed groups of rigs, each under its own title, where each child row
 * shows a rig's name styled by its service status. Group position 0 reads firstGroupItems and any
 * other position reads secondGroupItems. Both lists must hold Rig objects, because children are
 * cast to Rig for their ids and views. Group objects and group ids are simply the group positions.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.TextViewCompat;

import app.logbook.Rig;
import app.logbook.ServiceItem;
import org.pellatix.R;

import java.util.List;

public class DueStatusExpandableAdapter extends BaseExpandableListAdapter {

    private final List firstGroupItems;
    private final List secondGroupItems;
    private final Context context;

    public DueStatusExpandableAdapter(Context context, List firstGroupItems, List secondGroupItems) {
        this.context = context;
        this.firstGroupItems = firstGroupItems;
        this.secondGroupItems = secondGroupItems;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (groupPosition == 0) {
            return firstGroupItems.get(childPosition);
        } else {
            return secondGroupItems.get(childPosition);
        }
    }

    /**
     * Child ids are the rigs' _ids and are declared stable.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        if (groupPosition == 0) {
            return ((Rig) firstGroupItems.get(childPosition)).getId();
        } else {
            return ((Rig) secondGroupItems.get(childPosition)).getId();
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Rig item;
        if (groupPosition == 0) {
            item = (Rig) firstGroupItems.get(childPosition);
        } else {
            item = (Rig) secondGroupItems.get(childPosition);
        }
        // A fresh row is inflated for every child instead of reusing convertView, so the style,
        // padding and end icon set for one rig are never left on a row shown for another.
        TextView view = (TextView) View.inflate(context, android.R.layout.simple_list_item_1, null);

        view.setText(item.getName());
        view.setPadding(10, 0, 10, 0);
        // Archived rigs keep the default look whatever their status. For the rest, DueSoon only
        // changes the text style, while PastDue also adds a tinted icon after the text, and any
        // other status leaves the row plain.
        if (!item.isArchived()) {
            int color = ContextCompat.getColor(context, R.color.pastDueIconTint);
            ServiceItem.ServiceStatus status = item.getServiceStatus();
            if (status == ServiceItem.ServiceStatus.DueSoon) {
                TextViewCompat.setTextAppearance(view, R.style.dueSoonText);
            } else if (status == ServiceItem.ServiceStatus.PastDue) {
                TextViewCompat.setTextAppearance(view, R.style.pastDueText);
                // A null drawable is still passed on below, which leaves the end slot empty.
                Drawable end = ContextCompat.getDrawable(context, R.drawable.pastDueIcon);
                if (end != null) {
                    DrawableCompat.setTint(end, color);
                }
                view.setCompoundDrawablePadding(5);
                view.setCompoundDrawablesWithIntrinsicBounds(null, null, end, null);
            }
        }

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (groupPosition == 0) {
            return firstGroupItems.size();
        } else {
            return secondGroupItems.size();
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the boxed position itself, 0 or 1, because a group carries no data beyond its
        // title.
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        // There are always two groups, even when a list is empty; that group then shows only its
        // title.
        return 2;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Group rows can be recycled because every call rewrites both the title and the text
        // colour.
        if (convertView == null) {
            convertView = View.inflate(context, android.R.layout.simple_expandable_list_item_1, null);
        }
        String title;
        if (groupPosition == 0) {
            title = context.getString(R.string.firstGroupTitle);
        } else {
            title = context.getString(R.string.secondGroupTitle);
        }
        TextView view = (TextView) convertView;
        view.setText(title);
        view.setTextColor(ContextCompat.getColor(context, R.color.groupTitleText));
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
