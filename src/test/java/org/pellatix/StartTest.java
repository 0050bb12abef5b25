/*
 * Starts the main activity on an empty database and checks the first screen and the seeded lookup
 * tables. The pager must show five pages, with Jumps as the current one and an empty list adapter.
 * The database is then opened directly to check its version and the default aircraft and skydive
 * types.
 */
package org.pellatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.logbook.LogbookDatabaseHelper;

import static org.robolectric.Shadows.shadowOf;

/** On a fresh database SkyDiveLog2 starts on its Jumps tab and the default lookups exist. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsOnJumpsTabWithSeededLookups() {
        SkyDiveLog2 activity = Robolectric.setupActivity(SkyDiveLog2.class);
        // The main looper is run so the list fragment finishes its loading before it is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = activity.findViewById(R.id.mainPager);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Jumps", pager.getAdapter().getPageTitle(0));
        // The fragment at index 0 is taken to be the Jumps list, and the cast fails if it is not.
        LogEntryListFragment jumps = (LogEntryListFragment) activity.getSupportFragmentManager().getFragments().get(0);
        assertTrue(jumps.isResumed());
        ListView list = jumps.getView().findViewById(android.R.id.list);
        assertSame(View.VISIBLE, list.getVisibility());
        assertNotNull(jumps.getListAdapter());
        // The adapter exists but holds zero rows, because a fresh database has no jumps.
        assertEquals(0, jumps.getListAdapter().getCount());

        SQLiteDatabase db = new LogbookDatabaseHelper(activity).getReadableDatabase();
        assertEquals(4, db.getVersion());
        // Exactly 17 aircraft and 9 skydive types are expected, and the lowest _id type is
        // Student.
        assertEquals(17, DatabaseUtils.queryNumEntries(db, "aircraft"));
        assertEquals(9, DatabaseUtils.queryNumEntries(db, "skydive_type"));
        assertEquals("Student", DatabaseUtils.stringForQuery(db, "select name from skydive_type order by _id", null));
        db.close();
    }
}
