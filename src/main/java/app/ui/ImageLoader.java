/*
 * Loads image files into ImageViews off the main thread and keeps decoded bitmaps in a memory
 * cache keyed by file name plus requested width. loadBitmap first keeps or cancels any load
 * already attached to the view. It then either shows a cached bitmap or attaches an AsyncDrawable
 * that holds a placeholder and a new BitmapWorkerTask. The task decodes the file at the requested
 * size in the background, then caches and shows the result if the view still exists. The requested
 * size is stored on the loader and copied into each task when the task is created.
 */
package app.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import android.util.LruCache;
import org.pellatix.R;

import java.lang.ref.WeakReference;

public class ImageLoader {
    /**
     * The cache is static, so all loaders share it, and each loader constructor replaces it with a
     * new empty cache.
     */
    private static LruCache<String, Bitmap> memoryCache;

    private final Context context;
    private final BitmapDecoder decoder;
    private Point requestedSize = new Point(0, 0);
    private Bitmap placeholder = null;

    public ImageLoader(Context context, boolean isPlaceholderRequired) {
        this(context);
        if (isPlaceholderRequired) {
            this.placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.imagePlaceholder);
        }
    }

    public ImageLoader(Context context) {
        this.context = context;
        decoder = new BitmapDecoder(context);

        // Get max available VM memory, in Bytes
        int memoryClassBytes = 1048576 * ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // The limit is in bytes because sizeOf weighs entries by pixel bytes; a memory class of 64
        // gives 67108864 bytes and a 16777216-byte cache.
        int cacheSize = memoryClassBytes / 4;
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return ImageLoader.this.decoder.getBitmapSize(bitmap);
            }
        };
    }

    private void putInCache(String imageFileName, Bitmap bitmap) {
        // Skips keys that are already present, and skips loads made while the loader's latest
        // requested width is not positive.
        if (getCachedBitmap(imageFileName) == null && requestedSize.x > 0) {
            memoryCache.put(imageFileName, bitmap);
        }
    }

    /**
     * Returns false when the view already has a task for the same file, so no second load starts;
     * a task for another file is cancelled. A task's file name is set only when decode starts, so
     * a task that is still waiting has null and is cancelled too.
     */
    private static boolean cancelOutdatedTask(String imageFileName, ImageView imageView) {
        BitmapWorkerTask task = getBitmapWorkerTask(imageView);
        if (task != null) {
            String taskFileName = task.imageFileName;
            if (!imageFileName.equals(taskFileName)) {
                task.cancel(true);
            } else {
                return false;
            }
        }

        return true;
    }

    private Bitmap getCachedBitmap(String imageFileName) {
        return memoryCache.get(imageFileName);
    }

    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            // Only views whose drawable is an AsyncDrawable have a pending task; a plain bitmap
            // means the load finished or came from the cache.
            if (drawable instanceof AsyncDrawable) {
                AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;

                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    public void loadBitmap(String imageFileName, ImageView imageView, Point requestedSize) {
        this.requestedSize = requestedSize;
        if (cancelOutdatedTask(imageFileName, imageView)) {
            // For example, file "a.jpg" requested at width 200 is looked up under the key
            // "a.jpg200".
            Bitmap bitmap = getCachedBitmap(imageFileName + requestedSize.x);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                BitmapWorkerTask task = new BitmapWorkerTask(imageView);
                AsyncDrawable asyncDrawable = new AsyncDrawable(context.getResources(), placeholder, task);
                imageView.setImageDrawable(asyncDrawable);
                // A cancelled task never reaches onPostExecute, so its result is neither cached
                // nor shown.
                task.execute(imageFileName);
            }
        }

    }

    public void loadBitmapFullScreen(String imageFileName, ImageView imageView) {
        this.loadBitmap(imageFileName, imageView, decoder.getScreenSize());
    }

    static class AsyncDrawable extends BitmapDrawable {
        /**
         * The reference is weak, so the drawable does not keep a finished or abandoned task alive;
         * getBitmapWorkerTask returns null once the task is collected.
         */
        private final WeakReference taskReference;

        AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask task) {
            super(res, bitmap);
            taskReference = new WeakReference<>(task);
        }

        BitmapWorkerTask getBitmapWorkerTask() {
            return (BitmapWorkerTask) taskReference.get();
        }
    }

    public class BitmapWorkerTask extends AsyncTask {
        private final WeakReference imageViewReference;
        private String imageFileName;
        /** The size requested when the task was queued */
        private final Point size;

        BitmapWorkerTask(ImageView imageView) {
            imageViewReference = new WeakReference<>(imageView);
            size = ImageLoader.getRequestedSize(ImageLoader.this);
        }

        protected Bitmap decode(String imageFileName) {
            this.imageFileName = imageFileName;

            // Uses the size requested when the task was queued, which loadBitmap also looks up.
            return ImageLoader.getDecoder(ImageLoader.this).decodeSampled(imageFileName, size.x, size.y);
        }

        protected void showBitmap(Bitmap bitmap) {
            // Nothing is shown or cached when decoding returned null, as happens for a file that
            // cannot be decoded.
            if (imageViewReference != null && bitmap != null) {
                ImageView imageView = (ImageView) imageViewReference.get();
                if (imageView != null) {
                    ImageLoader.cacheBitmap(ImageLoader.this, imageFileName + size.x, bitmap);
                    imageView.setImageBitmap(bitmap);
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return decode((String) params[0]);
        }

        @Override
        protected void onPostExecute(Object result) {
            showBitmap((Bitmap) result);
        }
    }

    static Point getRequestedSize(ImageLoader imageLoader) {
        return imageLoader.requestedSize;
    }

    static BitmapDecoder getDecoder(ImageLoader imageLoader) {
        return imageLoader.decoder;
    }

    static void cacheBitmap(ImageLoader imageLoader, String cacheId, Bitmap bitmap) {
        imageLoader.putInCache(cacheId, bitmap);
    }
}
