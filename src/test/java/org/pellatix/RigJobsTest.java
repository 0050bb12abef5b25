/*
 * Runs one rig from creation through edit, archive and retire on the main screen's Rigs tab. Along
 * the way it checks the due styling and alert, the gear a new jump gets, and the rows left in the
 * database. The main controller field is set by the test and read by every helper. startEditor
 * builds the activity the main screen last started. save stores the rig, then pauses and resumes
 * main so the tab reloads. rigList, rigRow and openRow find the tab's ExpandableListView and the
 * first child of a group, and newJumpGear opens a new jump and reads its gear field.
 */
package org.pellatix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.csvimport.DueReminder;
import app.fragments.RigListFragment;
import app.logbook.LogbookDatabaseHelper;
import app.ui.UnitDialog;

/** Rigs as a user runs them: Rigs tab, add menu, editor, due styling and alert, primary rig on a new jump, retire. */
@RunWith(RobolectricTestRunner.class)
public class RigJobsTest {
    /**
     * Set at the start of the test; every helper reads it, so none may run before that.
     */
    private ActivityController<SkyDiveLog2> main;

    @Test
    public void addEditArchiveRetireRig() {
        // The due alert shows once until something resets it, and DueReminder is one shared
        // instance, so it is reset before the main screen starts.
        DueReminder.getInstance().reset();
        main = Robolectric.buildActivity(SkyDiveLog2.class).setup();
        ((ViewPager) main.get().findViewById(R.id.mainPager)).setCurrentItem(3);
        // Idling after the switch to page 3, the Rigs tab, lets its fragment build before anything
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("nothing due yet", ShadowDialog.getLatestDialog());

        // Add from the Rigs tab menu: a component and a reminder done today, every 5 days (due soon)
        Menu menu = ((Toolbar) main.get().findViewById(R.id.u1)).getMenu();
        // The tab's toolbar carries both the general add item and the add rig item.
        assertEquals("Add", menu.findItem(R.id.g1).getTitle().toString());
        assertEquals("Add rig", menu.findItem(R.id.addRigMenuItem).getTitle().toString());
        // clickMenuItem returns whether the item was handled.
        assertTrue(shadowOf(main.get()).clickMenuItem(R.id.addRigMenuItem));
        RigEditActivity editor = startEditor();
        text(editor, R.id.rig_name, "Javelin");
        ((CheckBox) editor.findViewById(R.id.rig_primary)).setChecked(true);
        text(editor, R.id.rig_notes, "blue");
        text(editor, R.id.rig_previous_count, "12");
        // Each add click appends a row view to the components container; child 0 is the first one.
        editor.findViewById(R.id.rig_add_component).performClick();
        View component = ((LinearLayout) editor.findViewById(R.id.rig_components)).getChildAt(0);
        text(component, R.id.component_name, "Reserve");
        text(component, R.id.component_serial, "SN1");
        text(component, R.id.component_notes, "PD 143");
        editor.findViewById(R.id.rig_add_reminder).performClick();
        View reminder = ((LinearLayout) editor.findViewById(R.id.rig_reminders)).getChildAt(0);
        text(reminder, R.id.reminder_name, "Repack");
        // The interval field opens a UnitDialog instead of taking typed text.
        reminder.findViewById(R.id.reminder_interval).performClick();
        UnitDialog unit = (UnitDialog) ShadowDialog.getLatestDialog();
        ((EditText) unit.findViewById(R.id.intervalValue)).setText("5");
        ((Spinner) unit.findViewById(R.id.intervalUnit)).setSelection(0);
        // Spinner index 0, chosen just above, is the unit that reads as Days; the positive button
        // applies the value and unit.
        unit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's result reach the field before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Every 5 Days", ((TextView) reminder.findViewById(R.id.reminder_interval)).getText().toString());
        save(editor);

        // Active group, due soon colour, and the due alert once until something resets it
        TextView row = rigRow(0);
        assertEquals("Javelin", row.getText().toString());
        // Done today with a 5 day interval gives the due soon text colour.
        assertEquals(ContextCompat.getColor(main.get(), R.color.due_soon_text), row.getCurrentTextColor());
        // Index 2 of the compound drawables is the right one; there is no icon while the rig is
        // only due soon.
        assertNull(row.getCompoundDrawables()[2]);
        Dialog due = ShadowDialog.getLatestDialog();
        assertTrue(due.isShowing());
        due.dismiss();
        // A pause and resume would show the alert again if it were not limited to once; assertSame
        // shows that no new dialog was made.
        main.pause().resume();
        assertSame("shown once", due, ShadowDialog.getLatestDialog());

        // A new jump gets the primary rig
        assertEquals("Javelin", newJumpGear());

        // Reopen: everything shows; change the component and the reminder's last done date
        editor = openRow(0);
        assertEquals("Javelin", ((EditText) editor.findViewById(R.id.rig_name)).getText().toString());
        assertTrue(((CheckBox) editor.findViewById(R.id.rig_primary)).isChecked());
        assertEquals("blue", ((EditText) editor.findViewById(R.id.rig_notes)).getText().toString());
        assertEquals("12", ((EditText) editor.findViewById(R.id.rig_previous_count)).getText().toString());
        component = ((LinearLayout) editor.findViewById(R.id.rig_components)).getChildAt(0);
        // texts joins the three fields with slashes.
        assertEquals("Reserve/SN1/PD 143", texts(component, R.id.component_name, R.id.component_serial, R.id.component_notes));
        text(component, R.id.component_serial, "SN2");
        reminder = ((LinearLayout) editor.findViewById(R.id.rig_reminders)).getChildAt(0);
        assertEquals("Repack/Every 5 Days", texts(reminder, R.id.reminder_name, R.id.reminder_interval));
        reminder.findViewById(R.id.reminder_last_done).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument counts from zero, as DatePicker does.
        picker.updateDate(2020, 0, 31);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the picked date reach the field before the save.
        shadowOf(Looper.getMainLooper()).idle();
        save(editor);

        // Past due: colour, icon, alert again after the save reset it
        row = rigRow(0);
        // A last done date that far back puts the reminder past due, which changes the colour and
        // adds the right icon.
        assertEquals(ContextCompat.getColor(main.get(), R.color.past_due_text), row.getCurrentTextColor());
        assertNotNull(row.getCompoundDrawables()[2]);
        // A different dialog object shows the alert came up again after the save.
        assertNotSame(due, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        editor = openRow(0);
        component = ((LinearLayout) editor.findViewById(R.id.rig_components)).getChildAt(0);
        assertEquals("Reserve/SN2/PD 143", texts(component, R.id.component_name, R.id.component_serial, R.id.component_notes));
        reminder = ((LinearLayout) editor.findViewById(R.id.rig_reminders)).getChildAt(0);
        // The check relies only on the year appearing in the shown date.
        assertTrue(((TextView) reminder.findViewById(R.id.reminder_last_done)).getText().toString().contains("2020"));

        // Archive: it moves to the archived group
        ((CheckBox) editor.findViewById(R.id.rig_archived)).setChecked(true);
        // Group 0 holds active rigs and group 1 archived ones, so the archived rig moves from the
        // first to the second.
        save(editor);
        ExpandableListView list = rigList();
        assertEquals(0, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(1));

        // Retire (Delete, Yes): it leaves the lists, its components and reminders are gone,
        // and new jumps no longer get it
        editor = openRow(1);
        assertTrue(shadowOf(editor).clickMenuItem(R.id.i1));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
        main.pause().resume();
        list = rigList();
        assertEquals(0, list.getExpandableListAdapter().getChildrenCount(0) + list.getExpandableListAdapter().getChildrenCount(1));
        // Reads the database directly to show that the rig's component and reminder rows were
        // removed, not just hidden.
        android.database.sqlite.SQLiteDatabase db = new LogbookDatabaseHelper(main.get()).getReadableDatabase();
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "rig_component") + DatabaseUtils.queryNumEntries(db, "rig_reminder"));
        db.close();
        // An empty gear field shows new jumps no longer get the retired rig.
        assertEquals("", newJumpGear());
    }

    private RigEditActivity startEditor() {
        // Pops the intent the last click started and fails unless it targets RigEditActivity.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(RigEditActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RigEditActivity.class, intent).setup().get();
    }

    private void save(RigEditActivity editor) {
        // l1 is the save item; the editor finishing shows the save was accepted.
        assertTrue(shadowOf(editor).clickMenuItem(R.id.l1));
        assertTrue(editor.isFinishing());
        // The pause and resume make the Rigs tab reread its data; idling then runs posted work
        // such as the due alert.
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ExpandableListView rigList() {
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            // Searches main's fragments for the Rigs tab and fails the test if none is attached.
            if (f instanceof RigListFragment) return ((RigListFragment) f).getExpandableListView();
        }
        throw new AssertionError("no Rigs tab");
    }

    private TextView rigRow(int group) {
        ExpandableListView list = rigList();
        // Nothing is laid out on its own here, so the list is measured and laid out by hand to
        // create row views; without this getChildAt returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // After layout the top row is the first visible one, so the flat position is also the
        // child index, as long as the rows fit in the 800 pixel height.
        return (TextView) list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0)));
    }

    private RigEditActivity openRow(int group) {
        ExpandableListView list = rigList();
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
        // Passes the row view, the flat position and the adapter's child id, which the list's
        // click handler uses to pick the rig.
        list.performItemClick(rigRow(group), flat, list.getExpandableListAdapter().getChildId(group, 0));
        return startEditor();
    }

    private String newJumpGear() {
        // g1 on main is the add item that starts LogEntryEditActivity.
        assertTrue(shadowOf(main.get()).clickMenuItem(R.id.g1));
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        LogEntryEditActivity jump = Robolectric.buildActivity(LogEntryEditActivity.class, intent).setup().get();
        return ((TextView) jump.findViewById(R.id.gear)).getText().toString();
    }

    private static void text(Object parent, int id, String value) {
        // Accepts a View or an Activity as parent; anything else fails with a ClassCastException.
        View view = parent instanceof View ? ((View) parent).findViewById(id) : ((android.app.Activity) parent).findViewById(id);
        ((EditText) view).setText(value);
    }

    private static String texts(View parent, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            // The slash goes only between values, so name, serial and notes holding Reserve, SN1
            // and PD 143 give Reserve/SN1/PD 143.
            out.append(out.length() == 0 ? "" : "/").append(((TextView) parent.findViewById(id)).getText());
        }
        return out.toString();
    }
}
