package org.skydiveapplibrary.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The gallery's grid of square image tiles; the columns are set in the layout.
 */
public class GalleryGridView extends GridView {

    public GalleryGridView(Context context) {
        super(context);
    }

    public GalleryGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GalleryGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The width of a column in pixels, used as the side of a tile; 0 before the first measure.
     */
    public int getImageSize() {
        return getColumnWidth();
    }
}
