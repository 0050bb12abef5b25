/*
 * Decodes image files, found by name through LogbookFileManager, into bitmaps scaled down to fit a
 * target size such as the screen, and measures bitmap and screen sizes. decodeSampled reads the
 * image bounds first, then picks a sampling factor from the smaller side of the image, then
 * decodes the pixels with that factor.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import app.csvimport.LogbookFileManager;

import java.io.File;

public class BitmapDecoder {
    private final Context context;
    private final LogbookFileManager fileLocator;

    public BitmapDecoder(Context context) {
        this.context = context;
        fileLocator = new LogbookFileManager(context);
    }

    /**
     * Example: a 4000x3000 photo for a 1080x1920 target is wider than it is tall, so the factor is
     * round(3000/1920) = 2. An image within both limits keeps factor 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int sampleSize = 1;

        if (height <= reqHeight && width <= reqWidth) {
            return sampleSize;
        }
        // Scale by the smaller side of the image
        if (width > height) {
            sampleSize = Math.round((float) height / reqHeight);
        } else {
            sampleSize = Math.round((float) width / reqWidth);
        }

        return sampleSize;
    }

    public Point getScreenSize() {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point actualDisplaySize = new Point();
        display.getSize(actualDisplaySize);

        return actualDisplaySize;
    }

    /**
     * Counts the bytes used by the pixel data as bytes per row times the number of rows.
     * ImageLoader uses this to weigh its cache entries.
     */
    public int getBitmapSize(Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    public Bitmap decodeScreenSized(String pictureFileName) {
        Point screenSize = getScreenSize();

        return decodeSampled(pictureFileName, screenSize.x, screenSize.y);
    }

    public Bitmap decodeSampled(String pictureFileName, int maxWidth, int maxHeight) {
        File photoFile = fileLocator.imageFile(pictureFileName);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This bounds-only pass fills outWidth and outHeight without allocating pixels, so
        // calculateInSampleSize can read them before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options);

        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options);
    }

}
