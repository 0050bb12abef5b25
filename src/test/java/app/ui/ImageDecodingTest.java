/*
 * Tests BitmapDecoder's sample size and ImageLoader's cache, using real PNG files written to the
 * location LogbookFileManager gives for image files. decodeSampled picks one sample size from the
 * shorter side and keeps the aspect ratio. loadBitmap shows an AsyncDrawable placeholder, runs the
 * decode as an AsyncTask whose executor the test replaces, and caches the result by file name and
 * requested width. Decoded bitmaps reach the view only after the main looper is idled.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.csvimport.LogbookFileManager;

/** BitmapDecoder's sample size and ImageLoader's cache key (file name plus requested width). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY) // legacy decoding divides by inSampleSize exactly
public class ImageDecodingTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns the name so it can be passed straight to the decoder or loader.
     */
    private String writeImage(String name, int width, int height) throws Exception {
        File file = new LogbookFileManager(context).imageFile(name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY), "png", file);
        return name;
    }

    private static Point size(Bitmap bitmap) {
        return new Point(bitmap.getWidth(), bitmap.getHeight());
    }

    @Test
    public void sampleSizeFollowsTheShorterSide() throws Exception {
        BitmapDecoder decoder = new BitmapDecoder(context);
        // landscape: 3000 / 200 = 15; portrait: 3000 / 200 = 15 by width
        assertEquals(new Point(266, 200), size(decoder.decodeSampled(writeImage("l.png", 4000, 3000), 200, 200)));
        assertEquals(new Point(200, 266), size(decoder.decodeSampled(writeImage("p.png", 3000, 4000), 200, 200)));
        // within bounds: not sampled; one side over: rounded to 1 (100 / 200 = 0.5)
        assertEquals(new Point(150, 100), size(decoder.decodeSampled(writeImage("s.png", 150, 100), 200, 200)));
        assertEquals(new Point(300, 100), size(decoder.decodeSampled(writeImage("w.png", 300, 100), 200, 200)));
    }

    /**
     * The requested size is square, width by width.
     */
    private ImageView load(ImageLoader loader, String name, int width) {
        ImageView view = new ImageView(context);
        loader.loadBitmap(name, view, new Point(width, width));
        return view;
    }

    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void cacheKeyIsFileNameAndWidth() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        String name = writeImage("c.png", 400, 400);
        ImageLoader loader = new ImageLoader(context, true);

        ImageView first = load(loader, name, 100);
        assertTrue(first.getDrawable() instanceof ImageLoader.AsyncDrawable); // placeholder while decoding
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap decoded = shown(first);
        // The 400 by 400 file is decoded down to the requested 100.
        assertEquals(new Point(100, 100), size(decoded));

        // same file and width: straight from the cache
        ImageView again = load(loader, name, 100);
        // The cached Bitmap is set at once, with no placeholder and no looper idle.
        assertSame(decoded, shown(again));

        // another width is another entry, decoded at its own size
        ImageView larger = load(loader, name, 200);
        assertTrue(larger.getDrawable() instanceof ImageLoader.AsyncDrawable);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(decoded, shown(larger));
        assertEquals(new Point(200, 200), size(shown(larger)));

        // tasks queued at two sizes before either runs each decode at their own size
        List<Runnable> queued = new ArrayList<>();
        // Tasks are collected without running, so both loads are pending before either decodes.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        ImageView small = load(loader, writeImage("d.png", 400, 400), 50);
        ImageView big = load(loader, writeImage("e.png", 400, 400), 400);
        queued.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new Point(50, 50), size(shown(small)));
        // Each task decoded at the width it was queued with.
        assertEquals(new Point(400, 400), size(shown(big)));
    }
}
