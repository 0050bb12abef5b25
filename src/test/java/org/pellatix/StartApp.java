/*
 * Starts the main activity under native graphics, prints its title, its tab titles and every
 * visible non-empty text, and saves a PNG of the whole window. Two helpers walk the view tree
 * depth-first: findPager locates the tab pager, and printTexts walks the visible views and prints
 * their text.
 */
package org.pellatix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app: launches SkyDiveLog2, prints the texts of its first screen and writes
 * target/SkyDiveLog2.png. Run with: mvn -B -ntp test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // setupActivity takes the activity through create, start and resume, so the decor view has
        // been laid out.
        SkyDiveLog2 activity = Robolectric.setupActivity(SkyDiveLog2.class);
        View root = activity.getWindow().getDecorView();
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        // Tab titles are printed only if a pager turns up; otherwise only the texts are printed.
        ViewPager pager = findPager(root);
        if (pager != null) {
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                System.out.println("Tab: " + pager.getAdapter().getPageTitle(i));
            }
        }
        printTexts(root);
        // The bitmap takes the decor view's laid-out size, and createBitmap throws if that size is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder must already exist, as it does after a Maven build, or the stream
        // fails to open.
        try (FileOutputStream out = new FileOutputStream("target/SkyDiveLog2.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/SkyDiveLog2.png");
    }

    /**
     * Returns the first pager found in child order, looking deeper before moving to the next
     * sibling; null if there is none.
     */
    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager found = findPager(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        // INVISIBLE and GONE views are both skipped, together with everything beneath them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
