/*
 * Robolectric tests that drive the main list, the jump editor and its select, notes and
 * confirmation screens by hand. Each started intent is read from the shadow and the next activity
 * is built from it. Its result is then passed back, while the covered activity is paused, stopped
 * and restarted as on a device. The tests check the editor's defaults and its copy of the previous
 * jump, saving, switching and deleting jumps, the Back prompt, reloading after a restore, and
 * scrolling to a jump number. Fields hold the main and editor controllers between helpers, and
 * JumpDao reads the same database so saved values can be compared with what the screens show.
 */
package org.pellatix;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import app.logbook.*;
import app.logbook2.*;
import app.ui.FormatUtils;

/** Log a new jump, open, edit and delete a jump, and go to a jump, through the screens. */
@RunWith(RobolectricTestRunner.class)
public class JumpScreensTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final JumpDao dao = new JumpDao(context);
    private ActivityController<SkyDiveLog2> main;
    private ActivityController<LogEntryEditActivity> editorController;
    private LogEntryEditActivity editor;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the list's loader (a background query) to deliver this many rows. */
    static ListView listWithRows(Activity activity, int count) throws InterruptedException {
        ListView list = activity.findViewById(android.R.id.list);
        // Polls up to 2000 times at 10 ms, about 20 s in all, running main-looper tasks each
        // round; if the count never matches, the assert reports the last count.
        for (int i = 0; i < 2000 && list.getCount() != count; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(count, list.getCount());
        return list;
    }

    private static String texts(View root, int... ids) {
        StringBuilder joined = new StringBuilder();
        for (int id : ids) {
            // Joins the texts of the given views with "|", for example "1|12,000" for jump number
            // and altitude.
            joined.append(joined.length() > 0 ? "|" : "").append(((TextView) root.findViewById(id)).getText());
        }
        return joined.toString();
    }

    private String texts(int... ids) {
        return texts(editor.getWindow().getDecorView(), ids);
    }

    private static void layout(Activity activity) {
        View window = activity.getWindow().getDecorView();
        // Lays the window out at a fixed 480 × 800 so the list has real rows on screen and visible
        // positions to check.
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 800);
    }

    private void openEditor(Intent intent) {
        // The main screen, when it exists, is paused and stopped first, as it would be while
        // covered by the editor.
        if (main != null) main.pause().stop();
        editorController = Robolectric.buildActivity(LogEntryEditActivity.class, intent).setup();
        editor = editorController.get();
        idle();
    }

    private void closeEditor() {
        // The editor must already have called finish before its lifecycle is ended and the main
        // screen is brought back.
        assertTrue(editor.isFinishing());
        editorController.pause().stop().destroy();
        main.restart().start().resume();
        idle();
    }

    /** Runs the select screen the editor started, taps the row with this id and goes back. */
    private void choose(int field, Class<? extends Activity> screen, long id) {
        click(field);
        // The editor is stopped while the select screen is in front.
        editorController.pause().stop();
        Activity select = Robolectric.buildActivity(screen, shadowOf(editor).getNextStartedActivity()).setup().get();
        ListView list = select.findViewById(R.id.list_view);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are matched by item id, not by position.
            if (list.getItemIdAtPosition(i) == id) list.performItemClick(null, i, id);
        }
        // The select screen is finished before its result code and intent are read.
        select.finish();
        returnFrom(select);
    }

    private void returnFrom(Activity screen) {
        // The select screen's own intent is the one the editor started, so it is used as the
        // request; the editor is then brought back to the front.
        shadowOf(editor).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        editorController.restart().start().resume();
        idle();
    }

    private void enter(int id, String value) {
        ((EditText) editor.findViewById(id)).setText(value);
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
        idle();
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private int insertJump(int number, int exitAltitude) {
        LogEntry2 jump = new LogEntry2();
        dao.initJump(jump);
        jump.setJumpNumber(number);
        jump.setExitAltitude(exitAltitude);
        // insert returns the database id, which can differ from the jump number.
        return dao.insert(jump);
    }

    @Test
    public void logsNewJumps() throws Exception {
        // The rig and the location marked true are the ones a new jump gets, as the first
        // assertion shows; the others are picked by id below.
        JumpDaoTest.rig(context, "Main", true);
        int spare = JumpDaoTest.rig(context, "Spare", false).getId();
        JumpDaoTest.location(context, "Home DZ", true);
        int away = JumpDaoTest.location(context, "Away DZ", false).getId();
        LogEntry aircraft = new AircraftDao(context).findById(5);
        Canopy freefly = new SkydiveTypeDao(context).findTypeById(3); // head-down profile
        assertEquals(FreefallProfile.Vertical, freefly.getFreefallProfile());
        String today = FormatUtils.formatDate(context, new Date());
        main = Robolectric.buildActivity(SkyDiveLog2.class).setup();

        // Menu item g1 starts the editor for a new jump.
        shadowOf(main.get()).clickMenuItem(R.id.g1);
        openEditor(shadowOf(main.get()).getNextStartedActivity());
        assertEquals("1|" + today + "|Home DZ|Main", texts(R.id.jumpNumber, R.id.date, R.id.location, R.id.gear));
        choose(R.id.skydiveType, SkydiveTypeSelectListActivity.class, freefly.getId());
        choose(R.id.location, LocationSelectListActivity.class, away);
        choose(R.id.location, LocationSelectListActivity.class, away); // the current choice stays
        choose(R.id.aircraft, AircraftSelectListActivity.class, aircraft.getId());
        // Choosing Spare adds it to the gear, so the gear field shows "Main, Spare".
        choose(R.id.gear, GearListSelectActivity.class, spare);
        enter(R.id.maxAltitude, "13000");
        enter(R.id.exitAltitude, "3500");
        enter(R.id.landingAltitude, "");
        // calculate fills the field with id openAltitude from the entered altitudes and the chosen
        // type.
        click(R.id.calculate);
        click(R.id.notes);
        editorController.pause().stop();
        NotesEditActivity notes = Robolectric.buildActivity(NotesEditActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        ((EditText) notes.findViewById(R.id.notesText)).setText("Sunset load");
        // Menu item l1 saves the notes and finishes that screen.
        shadowOf(notes).clickMenuItem(R.id.l1);
        returnFrom(notes);
        String picked = freefly.getName() + "|Away DZ|" + aircraft.getName();
        assertEquals(picked + "|Main, Spare|44|Sunset load", // 44 s: head-down profile
                texts(R.id.skydiveType, R.id.location, R.id.aircraft, R.id.gear, R.id.openAltitude, R.id.notes));
        shadowOf(editor).clickMenuItem(R.id.l1);
        closeEditor();

        ListView list = listWithRows(main.get(), 1);
        assertEquals("1|" + picked + "|" + today, texts(list.getAdapter().getView(0, null, list),
                R.id.jumpNumber, R.id.skydiveType, R.id.location, R.id.aircraft, R.id.date));
        LogEntry2 saved = dao.findJump((int) list.getItemIdAtPosition(0));
        // The field with id maxAltitude is stored as the exit altitude and the one with id
        // exitAltitude as the deployment altitude; the calculated 44 is saved as free-fall
        // seconds.
        assertEquals("13000 3500 44 0 2 Sunset load", saved.getExitAltitude() + " " + saved.getDeploymentAltitude() + " "
                + saved.getFreefallSeconds() + " " + saved.getDistanceToTarget() + " " + saved.getRigs().size() + " " + saved.getNotes());

        // The next jump starts as a copy of jump 1 with the next number
        shadowOf(main.get()).clickMenuItem(R.id.g1);
        openEditor(shadowOf(main.get()).getNextStartedActivity());
        assertEquals("2|" + picked + "|Main, Spare",
                texts(R.id.jumpNumber, R.id.skydiveType, R.id.location, R.id.aircraft, R.id.gear));
    }

    @Test
    public void editsSwitchesAndDeletesJumps() throws Exception {
        int first = insertJump(1, 12000);
        int second = insertJump(2, 10000);
        main = Robolectric.buildActivity(SkyDiveLog2.class).setup();
        ListView list = listWithRows(main.get(), 2);
        list.performItemClick(null, 1, list.getItemIdAtPosition(1)); // newest first: row 1 is jump 1
        openEditor(shadowOf(main.get()).getNextStartedActivity());
        // Stored altitudes are shown with a thousands separator.
        assertEquals("1|12,000", texts(R.id.jumpNumber, R.id.maxAltitude));
        enter(R.id.maxAltitude, "14000");
        shadowOf(editor).clickMenuItem(R.id.l1);
        closeEditor();
        assertEquals(Integer.valueOf(14000), dao.findJump(first).getExitAltitude());

        listWithRows(main.get(), 2).performItemClick(null, 1, list.getItemIdAtPosition(1));
        openEditor(shadowOf(main.get()).getNextStartedActivity());
        assertEquals("1|14,000", texts(R.id.jumpNumber, R.id.maxAltitude));

        // The drawer switches to jump 2, asking first about the unsaved change
        enter(R.id.maxAltitude, "15000");
        // The editor has its own list of jumps, filled by the same kind of background query.
        ListView drawer = listWithRows(editor, 2);
        // Row 0 is jump 2; until the dialog is answered, the editor stays on jump 1.
        drawer.performItemClick(null, 0, drawer.getItemIdAtPosition(0));
        idle();
        assertEquals("1", texts(R.id.jumpNumber));
        // The positive answer saves the pending 15000 to jump 1 before switching.
        answer(BUTTON_POSITIVE);
        assertEquals("2|10,000", texts(R.id.jumpNumber, R.id.maxAltitude));
        assertEquals(Integer.valueOf(15000), dao.findJump(first).getExitAltitude());
        enter(R.id.maxAltitude, "9000"); // after the switch, Back asks again
        editor.onBackPressed();
        // The negative answer keeps the editor open on jump 2.
        answer(BUTTON_NEGATIVE);
        assertFalse(editor.isFinishing());

        // Menu item i1 asks before deleting; the positive answer removes jump 2 and closes the
        // editor.
        shadowOf(editor).clickMenuItem(R.id.i1);
        answer(BUTTON_POSITIVE);
        closeEditor();
        assertNull(dao.findJump(second));
        list = listWithRows(main.get(), 1);
        assertEquals("1", texts(list.getAdapter().getView(0, null, list), R.id.jumpNumber));
    }

    @Test
    public void backAsksYesNoCancelOnUnsavedChanges() {
        int id = insertJump(1, 12000);
        Intent open = new Intent(context, LogEntryEditActivity.class).putExtra("LogEntryID", id);

        openEditor(open); // unchanged: Back leaves at once
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        // No dialog was created for the unchanged jump.
        assertNull(ShadowDialog.getLatestDialog());

        openEditor(open);
        enter(R.id.maxAltitude, "13000");
        editor.onBackPressed();
        answer(BUTTON_NEGATIVE); // Cancel stays
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        answer(BUTTON_NEUTRAL); // No leaves without saving
        assertTrue(editor.isFinishing());
        // Leaving with No keeps the stored 12000.
        assertEquals(Integer.valueOf(12000), dao.findJump(id).getExitAltitude());

        openEditor(open);
        enter(R.id.maxAltitude, "13000");
        editor.onBackPressed();
        answer(BUTTON_POSITIVE); // Yes saves and leaves
        assertTrue(editor.isFinishing());
        assertEquals(Integer.valueOf(13000), dao.findJump(id).getExitAltitude());

        openEditor(new Intent(context, LogEntryEditActivity.class).putExtra("LogEntryCopy", true));
        editor.onBackPressed(); // a new jump always asks
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void editorRestoredWithoutItsParkedJumpReloadsIt() {
        int id = insertJump(1, 12000);
        openEditor(new Intent(context, LogEntryEditActivity.class).putExtra("LogEntryID", id));
        Bundle state = new Bundle();
        // The instance state is saved before the editor is destroyed, and the parked jump is
        // cleared afterwards.
        editorController.pause().saveInstanceState(state).stop().destroy();
        ((SkydiveApplication) context).setParkedJump(null); // gone with the killed process
        // Rebuilt from that state, the editor must load the jump again from the database by its
        // id.
        editorController = Robolectric.buildActivity(LogEntryEditActivity.class, editor.getIntent()).setup(state);
        editor = editorController.get();
        idle();
        assertEquals("1|12,000", texts(R.id.jumpNumber, R.id.maxAltitude));
    }

    @Test
    public void goToJumpScrollsToThatNumber() throws Exception {
        for (int number = 30; number >= 1; number--) {
            insertJump(number, 0); // saved from 30 down, so ids and numbers differ (jump 20 has id 11)
        }
        main = Robolectric.buildActivity(SkyDiveLog2.class).setup();
        SkyDiveLog2 activity = main.get();
        // Thirty rows, newest first by jump number, so jump 30 is row 0.
        ListView list = listWithRows(activity, 30);
        layout(activity);
        assertEquals(0, list.getFirstVisiblePosition());

        shadowOf(activity).clickMenuItem(R.id.menu_go_to_jump);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.numberInput)).setText("20");
        // Entering 20 selects that jump's row and scrolls so it is on screen.
        answer(BUTTON_POSITIVE);
        layout(activity);
        int position = 10; // newest first: jump 20 is the eleventh row, below the first screen
        assertEquals(position, list.getSelectedItemPosition());
        assertTrue(list.getFirstVisiblePosition() > 0 && list.getLastVisiblePosition() >= position);
        // Child views are indexed from the first visible row, so the position is offset by it.
        assertEquals("20", texts(list.getChildAt(position - list.getFirstVisiblePosition()), R.id.jumpNumber));

        // A jump picked for signing is scrolled to again when the list resumes
        shadowOf(activity).clickMenuItem(R.id.menu_sign);
        // Sign mode is entered before the tap picks jump 20.
        idle();
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        // After the list is moved back to the top, resuming must restore row 10 as the selection.
        list.setSelection(0);
        layout(activity);
        main.pause().resume();
        layout(activity);
        assertEquals(position, list.getSelectedItemPosition());
    }
}
