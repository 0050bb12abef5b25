/*
 * Drives the Jumps list through the whole signing flow in Robolectric, then checks the result in
 * the list and in the jump editor. Three jumps and an earlier signature are put into the database
 * before the main screen starts. Multi-select is entered from the options menu, and rows are
 * toggled to build the list of ids that is passed to SignatureActivity. That activity is built
 * from the captured intent by hand, since nothing here runs it automatically. After a pause and
 * resume, the list shows which rows are signed. Every asynchronous load is awaited with waitFor,
 * which keeps running the main looper until a condition holds.
 */
package org.pellatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import app.logbook.Vendor;
import app.logbook2.JumpDao;
import app.logbook2.SignatureDao;

/** Sign two of three jumps from the Jumps tab, then open a signed jump in the editor. */
@RunWith(RobolectricTestRunner.class)
public class SignJumpsTest {

    @Test
    public void signTwoOfThreeJumps() {
        Application app = RuntimeEnvironment.getApplication();
        // createNextJump is called once per insert, so the three jumps get ascending numbers, and
        // the list shows them as ids 3, 2, 1.
        JumpDao dao = new JumpDao(app);
        for (int i = 0; i < 3; i++) {
            dao.insert(dao.createNextJump());
        }
        // This earlier signature's licence must later come back as suggestion 0 of the licence
        // field.
        Vendor earlier = new Vendor();
        earlier.setFilename("old.jpg");
        earlier.setMd5("old");
        earlier.setLicense("B-7");
        new SignatureDao(app).saveSignature(earlier, Collections.emptyList());

        ActivityController<SkyDiveLog2> main = Robolectric.buildActivity(SkyDiveLog2.class).setup();
        SkyDiveLog2 activity = main.get();
        // The fragment is looked up by type, not by index, because the activity holds more than
        // one fragment.
        LogEntryListFragment fragment = (LogEntryListFragment) activity.getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof LogEntryListFragment).findFirst().get();
        ListView list = fragment.getListView();
        // The list is filled by a loader off the main thread, so three rows only appear after some
        // looper runs.
        waitFor(() -> list.getChildCount() == 3);

        // Sign selected with nothing checked just leaves multi-select.
        shadowOf(activity).clickMenuItem(R.id.menu_sign);
        assertTrue(fragment.isChoiceMode());
        shadowOf(activity).clickMenuItem(R.id.menu_sign_selected);
        assertFalse(fragment.isChoiceMode());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Rows are by jump number descending: ids 3, 2, 1. Check 3 and 1; 2 is checked and unchecked.
        shadowOf(activity).clickMenuItem(R.id.menu_sign);
        // Pending main-looper work is run before the rows are clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // Position 1 is clicked twice, so it toggles back off; positions 0 and 2 stay checked,
        // which are ids 3 and 1.
        for (int position : new int[] {0, 1, 1, 2}) {
            list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        }
        // Row 1 is still in choice mode, so its selection box is shown but holds the unchecked
        // drawable.
        ImageView box = list.getChildAt(1).findViewById(R.id.selectionIcon);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals(R.drawable.checkboxUnchecked, shadowOf(box.getDrawable()).getCreatedFromResId());
        shadowOf(activity).clickMenuItem(R.id.menu_sign_selected);
        Intent signIntent = shadowOf(activity).getNextStartedActivity();
        // The ids come out in list position order: position 0 (id 3), then position 2 (id 1).
        assertEquals(Arrays.asList(3, 1), signIntent.getIntegerArrayListExtra("LogEntryIDs"));

        SignatureActivity sign = Robolectric.buildActivity(SignatureActivity.class, signIntent).setup().get();
        AutoCompleteTextView licence = sign.findViewById(R.id.signature_license);
        assertEquals("B-7", licence.getAdapter().getItem(0));
        View drawing = sign.findViewById(R.id.signature_drawing);
        // A down at (10, 10) and an up at (90, 60) give the drawing view one stroke to save.
        drawing.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 90, 60, 0));
        licence.setText("D-12345");
        shadowOf(sign).clickMenuItem(R.id.l1);
        assertTrue(sign.isFinishing());

        // The signature icons only show once the list reloads, which this pause and resume brings
        // about.
        main.pause().resume();
        waitFor(() -> list.getChildAt(0).findViewById(R.id.signatureIcon).getVisibility() == View.VISIBLE);
        // Rows 0 and 2 (ids 3 and 1) are signed, and row 1 (id 2) is not; the selection icons are
        // gone because choice mode has ended.
        int[] expected = {View.VISIBLE, View.GONE, View.VISIBLE};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i], list.getChildAt(i).findViewById(R.id.signatureIcon).getVisibility());
            assertEquals(View.GONE, list.getChildAt(i).findViewById(R.id.selectionIcon).getVisibility());
        }

        // Position 2 is jump id 1, one of the two signed jumps.
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        LogEntryEditActivity editor = Robolectric.buildActivity(LogEntryEditActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.instructorLayout).getVisibility());
        // The editor shows the licence typed at signing as the instructor name.
        assertEquals("D-12345", ((TextView) editor.findViewById(R.id.instructorName)).getText().toString());
        ImageView photo = editor.findViewById(R.id.instructorPhoto);
        // The thumbnail is decoded in the background, so this waits until it has a real width.
        waitFor(() -> photo.getDrawable().getIntrinsicWidth() > 0);
        photo.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("D-12345", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        ImageView large = (ImageView) ((FrameLayout) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        waitFor(() -> large.getDrawable().getIntrinsicWidth() > 0);
        // The dialog image is expected to be larger than the thumbnail it was opened from.
        assertTrue(large.getDrawable().getIntrinsicWidth() > photo.getWidth());
    }

    /** Runs the main looper until the loaders' and image loaders' background work has arrived. */
    private static void waitFor(BooleanSupplier condition) {
        // There are at most 500 rounds with a 20 ms sleep each, so a bit over 10 s in all; the
        // final assert fails the test if time runs out.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt is turned into a test failure, because waitFor declares no checked
                // exceptions.
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
