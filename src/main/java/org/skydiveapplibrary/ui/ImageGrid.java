/*
 * onMeasure and onLayout both derive the column count and tile size from the inner width with the
 * same two helpers, so the size each child is measured at matches the slot it is laid into.
 * Children that are GONE are skipped by both methods and take no slot. spacing separates tiles
 * both across and down.
 */
package org.skydiveapplibrary.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out as square tiles, row by row, as many columns as fit at a minimum tile
 * width of 100dp. Its height follows the number of rows.
 */
public class ImageGrid extends ViewGroup {

    private static final int MIN_TILE_DP = 100;

    private final int minTileSize;
    private final int spacing;

    public ImageGrid(Context context) {
        this(context, null);
    }

    public ImageGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        minTileSize = Math.round(MIN_TILE_DP * density);
        // The gap is 2dp, rounded to whole pixels.
        spacing = Math.round(2 * density);
    }

    private int columnsFor(int width) {
        // n tiles fit when n·min + (n−1)·spacing ≤ width, which gives n ≤ (width + spacing) / (min
        // + spacing). At density 1 with width 320: 322 / 102 = 3 columns. The result is at least
        // 1, even when the width is below one tile.
        return Math.max(1, (width + spacing) / (minTileSize + spacing));
    }

    private int tileSizeFor(int width) {
        int columns = columnsFor(width);
        // The width left after the gaps is split evenly. For width 320 and 3 columns: (320 − 4) /
        // 3 = 105 px, and the leftover pixel stays unused at the right.
        return Math.max(0, (width - (columns - 1) * spacing) / columns);
    }

    /**
     * The side of one tile in pixels; 0 until the grid has been laid out.
     */
    public int getImageSize() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        return width > 0 ? tileSizeFor(width) : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED width gives no size to fill, so the suggested minimum is used instead.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getSuggestedMinimumWidth()
                : MeasureSpec.getSize(widthMeasureSpec);
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int tileSize = tileSizeFor(innerWidth);
        int columns = columnsFor(innerWidth);

        int tileSpec = MeasureSpec.makeMeasureSpec(tileSize, MeasureSpec.EXACTLY);
        int visible = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(tileSpec, tileSpec);
                visible++;
            }
        }
        // Ceiling division: 7 visible children in 3 columns take 3 rows.
        int rows = (visible + columns - 1) / columns;
        int height = getPaddingTop() + getPaddingBottom()
                + (rows > 0 ? rows * tileSize + (rows - 1) * spacing : 0);
        setMeasuredDimension(width, resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Recomputed from the real bounds, which can differ from the width measured above.
        int innerWidth = Math.max(0, right - left - getPaddingLeft() - getPaddingRight());
        int tileSize = tileSizeFor(innerWidth);
        int columns = columnsFor(innerWidth);
        int position = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // position counts only visible children. Position 4 with 3 columns lands in column 1
            // of row 1.
            int x = getPaddingLeft() + (position % columns) * (tileSize + spacing);
            int y = getPaddingTop() + (position / columns) * (tileSize + spacing);
            child.layout(x, y, x + tileSize, y + tileSize);
            position++;
        }
    }
}
