/*
 * Grid adapter that shows PhotoAttachment images as square cells of imageSize pixels. Each file
 * loads in the background through an ImageLoader, which shows a placeholder in the meantime.
 * setItems swaps the list and refreshes the grid. The size goes into the layout params only when a
 * cell is first created, so recycled cells keep the size they were made with.
 */
package app.ui;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import androidx.core.content.ContextCompat;

import app.logbook.PhotoAttachment;

import java.util.List;

public class ImageGridAdapter extends BaseAdapter {

    private final Context context;
    private final ImageLoader imageLoader;
    private List items;
    private Integer imageSize = 0;

    public ImageGridAdapter(Context context) {
        this.context = context;
        this.imageLoader = new ImageLoader(context, true);
    }

    public Integer getImageSize() {
        return imageSize;
    }

    public void setItems(List items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    public void setImageSize(Integer imageSize) {
        this.imageSize = imageSize;
    }

    @Override
    public int getCount() {
        // A null list, as before the first setItems call, counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public PhotoAttachment getItem(int position) {
        return (PhotoAttachment) items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item gets id 0, so ids do not tell photos apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image;
        if (convertView == null) {
            image = new ImageView(context);
            image.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
            // With the default size of 0 the cells have zero width and height. The loader also
            // skips caching, because the requested width is not positive.
            image.setLayoutParams(new AbsListView.LayoutParams(imageSize, imageSize));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setPadding(0, 0, 0, 0);
        } else {
            image = (ImageView) convertView;
        }
        // The size also selects the cache entry.
        imageLoader.loadBitmap(((PhotoAttachment) items.get(position)).getFilename(), image, new Point(imageSize, imageSize));

        return image;
    }
}
