/*
 * Applies fixed sizes and styles to table rows and cells built in code. dpToPx converts
 * density-independent pixels to rounded pixels. styleRow sets padding, horizontal margins and a
 * minimum height. styleCell sets alignment, an optional heading text style, an optional theme
 * indicator drawable on the right, and layout params that fill the row.
 */
package app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import org.pellatix.R;

public abstract class LayoutUtils {

    public enum RowPosition { First, Middle, Last, Solo }

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.625 gives 26.25 + 0.5 = 26.75, which becomes 26.
        return (int)(dp * density + 0.5f);
    }

    public static void styleRow(Context context, TableRow row, RowPosition position) {

        TableLayout.LayoutParams params;

        row.setPadding(dpToPx(context, 10), dpToPx(context, 3), dpToPx(context, 10), dpToPx(context, 1));

        params = new TableLayout.LayoutParams();
        params.setMargins(dpToPx(context, 6), dpToPx(context, 0), dpToPx(context, 6), dpToPx(context, 0));
        row.setLayoutParams(params);

        row.setMinimumHeight(dpToPx(context, 30));

    }

    public static void styleCell(Context context, TextView cell, boolean alignRight, boolean heading, boolean highlight, int imageId) {

        TypedArray attributes;
        TableRow.LayoutParams params;

        // right or left aligned, vertically centered
        cell.setGravity(alignRight? Gravity.CENTER_VERTICAL | Gravity.RIGHT: Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // The padding between text and drawable is 5 raw pixels, not converted from dp.
        cell.setCompoundDrawablePadding(5);

        if (heading)
            TextViewCompat.setTextAppearance(cell, R.style.cellTextAppearance);

        if (highlight) {
            // The theme attribute cellIndicator is resolved to a drawable resource id, and the
            // TypedArray is recycled once read.
            attributes = context.getTheme().obtainStyledAttributes(new int[]{ R.attr.cellIndicator });
            cell.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, attributes.getResourceId(0, 0)), null);
            attributes.recycle();
        }

        params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        // Weight 1 on each styled cell lets the cells share the row's spare width evenly.
        params.weight  = 1;
        cell.setLayoutParams(params);

    }

}
