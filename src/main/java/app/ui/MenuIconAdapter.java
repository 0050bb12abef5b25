/*
 * List adapter over the items from MainMenuItem.listAll(); each row is labelled with its title
 * string resource and has a tinted icon on the left. getView takes the row built by the base
 * adapter and looks up the item's icon through iconFor. It tints the icon with the iconTint colour
 * and sets it as the row's leading compound drawable, with 10 dp of padding.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.logbook.MainMenuItem;
import org.pellatix.R;

public class MenuIconAdapter extends BaseListAdapter {

    public MenuIconAdapter(Context context) {
        super(context, MainMenuItem.listAll());
    }

    private Drawable iconFor(MainMenuItem item) {
        // Maps seven menu items to their drawables by identity; any other item yields null.
        return (item == MainMenuItem.Aircraft)? ContextCompat.getDrawable(getContext(), R.drawable.aircraft):
               (item == MainMenuItem.SkydiveTypes)? ContextCompat.getDrawable(getContext(), R.drawable.skydiveTypes):
               (item == MainMenuItem.Locations)? ContextCompat.getDrawable(getContext(), R.drawable.locations):
               (item == MainMenuItem.WingLoadCalculator)? ContextCompat.getDrawable(getContext(), R.drawable.wingLoadCalculator):
               (item == MainMenuItem.ImportExport)? ContextCompat.getDrawable(getContext(), R.drawable.importExport):
               (item == MainMenuItem.Settings)? ContextCompat.getDrawable(getContext(), R.drawable.settings):
               (item == MainMenuItem.SendFeedback)? ContextCompat.getDrawable(getContext(), R.drawable.sendFeedback):
               null;
    }

    @Override
    protected String getLabel(Object item) {
        // Casts to MainMenuItem and forwards to the typed overload.
        return getLabel((MainMenuItem)item);
    }
    
    protected String getLabel(MainMenuItem item) {
        return getContext().getString(item.getTitleResId());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        Drawable drawable;
        TextView textView;
        row = super.getView(position, convertView, parent);
        drawable = iconFor((MainMenuItem)getItems().get(position));
        // DrawableCompat.wrap gives a drawable that setTint can act on across platform versions.
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, ContextCompat.getColor(getContext(), R.color.iconTint));
        // The row from the base adapter is used as a TextView so the icon can sit beside its text.
        textView = (TextView)row;
        textView.setCompoundDrawablePadding(LayoutUtils.dpToPx(getContext(), 10));
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        return row;
    }

}
