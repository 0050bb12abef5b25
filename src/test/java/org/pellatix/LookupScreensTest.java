/*
 * Drives the location, aircraft and skydive type screens end to end, with one test for each kind.
 * Each test keeps a single list controller that all its steps share. openFromMenu starts the list
 * from the main screen's Menu tab, and openEditor reloads that list and builds the editor it
 * starts. fillAndSave and checkAndRename write and then reread the name, flag, previous jumps and
 * notes fields. Saved entries outlive the separately built editors within a test, so each step
 * depends on the ones before it. select then checks the select screen on the renamed entry, and
 * confirmDelete removes it.
 */
package org.pellatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.fragments.MainMenuFragment;
import app.logbook.FreefallProfile;
import app.logbook2.SkydiveTypeDao;

/** Locations, aircraft and skydive types from the Menu tab, and the select screens of the jump editor. */
@RunWith(RobolectricTestRunner.class)
public class LookupScreensTest {

    /** Taps a row of SkyDiveLog2's Menu tab and returns the list screen it starts. */
    private static <L extends BaseListActivity> ActivityController<L> openFromMenu(int row, Class<L> listClass) {
        // setupActivity takes the main screen through create, start and resume so its pager and
        // fragments exist.
        SkyDiveLog2 main = Robolectric.setupActivity(SkyDiveLog2.class);
        ((ViewPager) main.findViewById(R.id.mainPager)).setCurrentItem(4);
        // Idling the main looper lets the pager commit the fragment for the new page; without it
        // MainMenuFragment may have no view yet.
        shadowOf(Looper.getMainLooper()).idle();
        // Every attached MainMenuFragment gets the click; if none is found nothing starts and the
        // intent read below is null.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainMenuFragment) {
                ListView menu = f.getView().findViewById(android.R.id.list);
                // No row view is passed and the position doubles as the id, so the menu's listener
                // must work from the position alone.
                menu.performItemClick(null, row, row);
            }
        }
        // Started activities are only recorded, not run; this pops the one the click started.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(listClass.getName(), started.getComponent().getClassName());
        // Building the list from the recorded intent hands on any extras the menu set.
        return Robolectric.buildActivity(listClass, started).setup();
    }

    /**
     * Builds each row view through the adapter and compares its text, returning the first match or
     * -1; every row view must be a TextView.
     */
    private static int row(BaseListActivity list, String label) {
        ListView lv = list.getListView();
        for (int i = 0; i < lv.getCount(); i++) {
            if (label.equals(((TextView) lv.getAdapter().getView(i, null, lv)).getText().toString())) return i;
        }
        return -1;
    }

    /** Reloads the list (as after coming back from the editor) and opens the editor on a row or from the add item. */
    private static <E extends Activity> E openEditor(ActivityController<? extends BaseListActivity> lc, String label, Class<E> editor) {
        // Pause then resume on the same controller makes the list show what the last editor saved,
        // so a label saved just before can be found.
        BaseListActivity list = lc.pause().resume().get();
        if (label == null) {
            // A null label takes the add item of the list's menu, which gives an editor with no
            // entry.
            shadowOf(list).clickMenuItem(R.id.g1);
        } else {
            int pos = row(list, label);
            // The label must be in the list; the adapter's id for that row is passed, so the
            // editor opens on that entry.
            list.getListView().performItemClick(null, pos, list.getListAdapter().getItemId(pos));
        }
        return Robolectric.buildActivity(editor, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Fills name, flag and previous jumps, edits the notes through NotesEditActivity, then saves. */
    private static void fillAndSave(Activity ed, int name, int flag, int prev, int notes, String value) {
        ((EditText) ed.findViewById(name)).setText(value);
        ((CheckBox) ed.findViewById(flag)).setChecked(true);
        ((EditText) ed.findViewById(prev)).setText("12");
        // The notes field starts NotesEditActivity for a result instead of taking text here.
        ed.findViewById(notes).performClick();
        Intent ni = shadowOf(ed).getNextStartedActivityForResult().intent;
        NotesEditActivity n = Robolectric.buildActivity(NotesEditActivity.class, ni).setup().get();
        ((EditText) n.findViewById(R.id.notesText)).setText("notes of " + value);
        shadowOf(n).clickMenuItem(R.id.l1);
        // Results are not routed between separately built activities, so the notes screen's result
        // code and intent are handed to the editor by hand before the editor saves.
        shadowOf(ed).receiveResult(ni, shadowOf(n).getResultCode(), shadowOf(n).getResultIntent());
        shadowOf(ed).clickMenuItem(R.id.l1);
        // Finishing is the only sign checked here that the save went through.
        assertTrue(ed.isFinishing());
    }

    /** Checks the reopened editor, renames the entry and saves. */
    private static void checkAndRename(Activity ed, int name, int flag, int prev, int notes, String value) {
        assertTrue(((CheckBox) ed.findViewById(flag)).isChecked());
        assertEquals("12", text(ed, prev));
        // The expected notes are built from the name still shown, so this check must come before
        // the rename; for Eloy it expects "notes of Eloy".
        assertEquals("notes of " + text(ed, name), text(ed, notes));
        ((EditText) ed.findViewById(name)).setText(value);
        // Later steps can find the entry only by this new name.
        shadowOf(ed).clickMenuItem(R.id.l1);
    }

    private static void confirmDelete(Activity ed) {
        // The delete item asks first; the positive button of the latest dialog confirms, and
        // idling runs the posted work before finishing is checked.
        shadowOf(ed).clickMenuItem(R.id.i1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ed.isFinishing());
    }

    /** A select screen as the jump editor opens it: current choice checked, add in the menu, tapped entry returned. */
    private static void select(Class<? extends BaseListActivity> cls, Class<?> editor, String key, String current, String other) {
        // The first build has no current choice and serves only to learn the current entry's item
        // id.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), cls);
        BaseListActivity s = Robolectric.buildActivity(cls, in).setup().get();
        ListView lv = s.getListView();
        // Item ids are long, but the id goes in as an int extra, hence the cast.
        int currentId = (int) lv.getItemIdAtPosition(row(s, current));
        // The other entry's position comes from this first instance and is reused on later ones,
        // so all of them must list entries in the same order.
        int otherPos = row(s, other);
        // putExtra changes in itself, so this build and every later one from in start with the
        // current id set.
        s = Robolectric.buildActivity(cls, in.putExtra(key, currentId)).setup().get();
        lv = s.getListView();
        // The current choice shows as the checked row.
        assertEquals(row(s, current), lv.getCheckedItemPosition());
        shadowOf(s).clickMenuItem(R.id.g1);
        assertEquals(editor.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        // Tapping another row ends the screen with RESULT_OK and that row's id under the same key,
        // read as an int with -1 if it is missing.
        lv.performItemClick(null, otherPos, lv.getItemIdAtPosition(otherPos));
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        assertEquals(lv.getItemIdAtPosition(otherPos), shadowOf(s).getResultIntent().getIntExtra(key, -1));
        // Tapping the current choice returns no id: the jump editor keeps that choice.
        s = Robolectric.buildActivity(cls, in).setup().get();
        // in still carries the current id here, so this taps the entry already chosen.
        s.getListView().performItemClick(null, row(s, current), currentId);
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        assertFalse(shadowOf(s).getResultIntent().hasExtra(key));
    }

    @Test
    public void locations() {
        // Menu row 0 opens locations, which start empty.
        ActivityController<LocationListActivity> lc = openFromMenu(0, LocationListActivity.class);
        assertEquals(0, lc.get().getListView().getCount());
        // For locations r is the name, q the flag, t previous jumps and s the notes.
        fillAndSave(openEditor(lc, null, LocationEditActivity.class), R.id.r, R.id.q, R.id.t, R.id.s, "Eloy");
        checkAndRename(openEditor(lc, "Eloy", LocationEditActivity.class), R.id.r, R.id.q, R.id.t, R.id.s, "Eloy AZ");
        fillAndSave(openEditor(lc, null, LocationEditActivity.class), R.id.r, R.id.q, R.id.t, R.id.s, "Perris");
        LocationEditActivity ed = openEditor(lc, "Eloy AZ", LocationEditActivity.class);
        // Eloy AZ was saved with its flag set; after Perris is saved with the flag, the test
        // expects Eloy AZ's flag to read cleared.
        assertFalse(((CheckBox) ed.findViewById(R.id.q)).isChecked());
        // The select screen is checked while this editor is open; the delete below goes through
        // that editor.
        select(LocationSelectListActivity.class, LocationEditActivity.class, "LocationID", "Eloy AZ", "Perris");
        confirmDelete(ed);
        lc.pause().resume();
        assertEquals(-1, row(lc.get(), "Eloy AZ"));
        // Only Perris is left.
        assertEquals(1, lc.get().getListView().getCount());
    }

    @Test
    public void aircraft() {
        // Menu row 2 opens aircraft, which holds Twin Otter before anything is added.
        ActivityController<AircraftListActivity> lc = openFromMenu(2, AircraftListActivity.class);
        assertTrue(row(lc.get(), "Twin Otter") >= 0);
        fillAndSave(openEditor(lc, null, AircraftEditActivity.class), R.id.b, R.id.a, R.id.d, R.id.c, "Zlin");
        checkAndRename(openEditor(lc, "Zlin", AircraftEditActivity.class), R.id.b, R.id.a, R.id.d, R.id.c, "Zlin 2");
        // Reopening shows the new name, so the rename was stored.
        assertEquals("Zlin 2", text(openEditor(lc, "Zlin 2", AircraftEditActivity.class), R.id.b));
        select(AircraftSelectListActivity.class, AircraftEditActivity.class, "AircraftID", "Zlin 2", "Twin Otter");
        confirmDelete(openEditor(lc, "Zlin 2", AircraftEditActivity.class));
        lc.pause().resume();
        assertEquals(-1, row(lc.get(), "Zlin 2"));
    }

    @Test
    public void skydiveTypes() {
        // Menu row 1 opens skydive types, with Wingsuit there from the start.
        ActivityController<SkydiveTypeListActivity> lc = openFromMenu(1, SkydiveTypeListActivity.class);
        assertTrue(row(lc.get(), "Wingsuit") >= 0);
        SkydiveTypeEditActivity ed = openEditor(lc, null, SkydiveTypeEditActivity.class);
        // The profile field starts FreefallProfileTypeSelectListActivity for a result, and that
        // result is handed back by hand below.
        ed.findViewById(R.id.skydive_type_profile).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(ed).getNextStartedActivityForResult();
        FreefallProfileTypeSelectListActivity p =
                Robolectric.buildActivity(FreefallProfileTypeSelectListActivity.class, pick.intent).setup().get();
        // Row 3, with id 3, is the entry the field then shows as Wingsuit.
        p.getListView().performItemClick(null, 3, 3);
        shadowOf(ed).receiveResult(pick.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        assertEquals("Wingsuit", text(ed, R.id.skydive_type_profile));
        fillAndSave(ed, R.id.skydive_type_name, R.id.skydive_type_default,
                R.id.skydive_type_previous_jumps, R.id.skydive_type_notes, "Tracksuit");
        // Reads the saved type back through SkydiveTypeDao, so the profile is checked as stored
        // and not only as shown.
        assertEquals(FreefallProfile.Wingsuit,
                new SkydiveTypeDao(RuntimeEnvironment.getApplication()).findTypeByName("Tracksuit").getFreefallProfile());

        ed = openEditor(lc, "Tracksuit", SkydiveTypeEditActivity.class);
        assertEquals("Wingsuit", text(ed, R.id.skydive_type_profile));
        ed.findViewById(R.id.skydive_type_profile).performClick();
        p = Robolectric.buildActivity(FreefallProfileTypeSelectListActivity.class,
                shadowOf(ed).getNextStartedActivityForResult().intent).setup().get();
        // The profile screen opened from the saved type marks row 3, the one picked before.
        assertEquals(3, p.getListView().getCheckedItemPosition());
        checkAndRename(ed, R.id.skydive_type_name, R.id.skydive_type_default,
                R.id.skydive_type_previous_jumps, R.id.skydive_type_notes, "Tracksuit 2");
        // Student is the other existing type the select screen should return.
        select(SkydiveTypeSelectListActivity.class, SkydiveTypeEditActivity.class, "SkydiveTypeID", "Tracksuit 2", "Student");
        confirmDelete(openEditor(lc, "Tracksuit 2", SkydiveTypeEditActivity.class));
        lc.pause().resume();
        assertEquals(-1, row(lc.get(), "Tracksuit 2"));
    }
}
