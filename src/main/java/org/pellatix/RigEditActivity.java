/*
 * Edits one rig in onCreate order: loadRig picks the rig and sets isEditing, then populateViews
 * fills the toolbar, the plain fields and one row per component and reminder. Component rows hold
 * only text, while each reminder row carries its ServiceItem as the view tag, and the date and
 * interval dialogs change that object in place. saveRig copies the fields and rows back into the
 * rig, calls updateRig or addRig by isEditing, resets DueReminder and finishes. isEditing also
 * picks the title and whether menu c is added, so loadRig must run before populateViews and before
 * the menu is built.
 */
package org.pellatix;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import java.util.Calendar;
import java.util.Date;

import app.csvimport.DueReminder;

import app.logbook.Contact;
import app.logbook.IntervalUnit;
import app.logbook.Rig;
import app.logbook.ServiceItem;

import app.logbook2.RigRepository;


import app.ui.FormatUtils;
import app.ui.UnitDialog;

/**
 * Adds a new rig or edits a stored one, depending on whether the start intent carries "RigID".
 * Components are Contacts; reminders are ServiceItems.
 */
public class RigEditActivity extends SkydiveBaseActivity {
    // A new reminder starts at today with the reserve repack cycle of 180 days.
    private static final int NEW_REMINDER_INTERVAL = 180;

    /**
     * Created in onCreate before loadRig, which needs it to look up a stored rig.
     */
    private RigRepository rigRepository;
    /**
     * For an edit this is the object from findRigById; saveRig writes the form into it and hands
     * the same object to updateRig.
     */
    private Rig rig;
    /**
     * Set only in loadRig; it chooses the title, the extra menu and update versus add on save.
     */
    private boolean isEditing = false;

    /**
     * Positive button of the delete dialog; it is the only path to deleteRig.
     */
    private final DialogInterface.OnClickListener deleteClickListener = (dialog, which) -> deleteRig();

    private void loadRig() {
        // The containsKey test matters because Bundle.getInt returns 0 for a missing key, so
        // extras without "RigID" still mean a new rig.
        isEditing = getIntent().getExtras() != null && getIntent().getExtras().containsKey("RigID");
        if (isEditing) {
            rig = rigRepository.findRigById(getIntent().getExtras().getInt("RigID"));
        } else {
            rig = new Rig();
        }
    }

    private void populateViews() {
        Toolbar toolbar = findViewById(R.id.u1);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(isEditing ? R.string.rig_edit_title : R.string.rig_add_title));
        }

        ((EditText) findViewById(R.id.rig_name)).setText(rig.getName());
        ((CheckBox) findViewById(R.id.rig_primary)).setChecked(rig.isPrimary());
        ((CheckBox) findViewById(R.id.rig_archived)).setChecked(rig.isArchived());
        ((EditText) findViewById(R.id.rig_notes)).setText(rig.getNotes());
        ((EditText) findViewById(R.id.rig_previous_count)).setText(FormatUtils.formatInt(rig.getPreviousJumpCount()));

        // The lists are untyped and cast here; rows are added in list order, and saveRig reads
        // them back in child order, so the order survives a save.
        for (Object component : rig.getComponents()) {
            addComponentRow((Contact) component);
        }
        for (Object reminder : rig.getServiceItems()) {
            addReminderRow((ServiceItem) reminder);
        }

        // New rows start from an empty Contact or a default reminder; nothing reaches the
        // repository until save.
        findViewById(R.id.rig_add_component).setOnClickListener(view -> addComponentRow(new Contact()));
        findViewById(R.id.rig_add_reminder).setOnClickListener(view -> addReminderRow(newReminder()));
    }

    private void addComponentRow(Contact component) {
        final LinearLayout components = findViewById(R.id.rig_components);
        // Inflated with attachToRoot false so the row gets the container's layout params but is
        // added only by addView below.
        final View row = getLayoutInflater().inflate(R.layout.rig_component_row, components, false);
        ((EditText) row.findViewById(R.id.component_name)).setText(component.getName());
        ((EditText) row.findViewById(R.id.component_serial)).setText(component.getSerialNumber());
        ((EditText) row.findViewById(R.id.component_notes)).setText(component.getNotes());
        // Removal only drops the view; since saveRig rebuilds the components from the remaining
        // rows, the component is gone only after a save.
        row.findViewById(R.id.component_remove).setOnClickListener(view -> components.removeView(row));
        components.addView(row);
    }

    /**
     * The row's tag holds its reminder, which the date picker and the interval dialog change in
     * place; the name is read from the row on save.
     */
    private void addReminderRow(final ServiceItem reminder) {
        final LinearLayout reminders = findViewById(R.id.rig_reminders);
        final View row = getLayoutInflater().inflate(R.layout.rig_reminder_row, reminders, false);
        // saveRig reads the reminder back from this tag, so the dialog edits below need no other
        // bookkeeping.
        row.setTag(reminder);
        ((EditText) row.findViewById(R.id.reminder_name)).setText(reminder.getName());
        showReminder(row, reminder);

        // The picker opens on the current start date; its month is zero-based like Calendar's, so
        // it passes straight through to startOfDay and Calendar.set unchanged.
        row.findViewById(R.id.reminder_last_done).setOnClickListener(view -> {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(reminder.getStartDate());
            new DatePickerDialog(RigEditActivity.this, (picker, year, month, day) -> {
                reminder.setStartDate(startOfDay(year, month, day));
                showReminder(row, reminder);
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        });
        // The dialog starts from the current count and unit; its callback writes both, then
        // redraws the row.
        row.findViewById(R.id.reminder_interval).setOnClickListener(view ->
            new UnitDialog(RigEditActivity.this, reminder.getIntervalCount(), reminder.getIntervalUnit(),
                (dialog, number, unit) -> {
                    reminder.setIntervalCount(number);
                    reminder.setIntervalUnit(unit);
                    showReminder(row, reminder);
                }).show());
        // Like a component row, a removed reminder is dropped from the rig only when saveRig
        // rebuilds the list.
        row.findViewById(R.id.reminder_remove).setOnClickListener(view -> reminders.removeView(row));
        reminders.addView(row);
    }

    /**
     * Called when a row is built and after every change, so both labels always match the tagged
     * reminder.
     */
    private void showReminder(View row, ServiceItem reminder) {
        ((TextView) row.findViewById(R.id.reminder_last_done)).setText(
            getString(R.string.rig_reminder_last_done, FormatUtils.formatDate(this, reminder.getStartDate())));
        ((TextView) row.findViewById(R.id.reminder_interval)).setText(
            getString(R.string.rig_reminder_interval, reminder.getIntervalCount(),
                getString(reminder.getIntervalUnit().getLabelResId())));
    }

    /**
     * Gives an empty name, today's date at midnight and an interval of 180 days.
     */
    private ServiceItem newReminder() {
        Calendar today = Calendar.getInstance();
        ServiceItem reminder = new ServiceItem();
        reminder.setName("");
        reminder.setStartDate(startOfDay(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)));
        reminder.setIntervalCount(NEW_REMINDER_INTERVAL);
        reminder.setIntervalUnit(IntervalUnit.Days);
        return reminder;
    }

    // Reminder dates are stored without a time, so they are kept at midnight here too.
    private static Date startOfDay(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() wipes the current time fields, including milliseconds, that getInstance filled
        // in; without it set(year, month, day) would keep the present hour, minute and second.
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTime();
    }

    /**
     * Components and reminders are rebuilt from the rows; the repository replaces the stored ones.
     */
    private void saveRig() {
        rig.setName(((EditText) findViewById(R.id.rig_name)).getText().toString());
        rig.setPrimary(((CheckBox) findViewById(R.id.rig_primary)).isChecked());
        rig.setArchived(((CheckBox) findViewById(R.id.rig_archived)).isChecked());
        rig.setNotes(((EditText) findViewById(R.id.rig_notes)).getText().toString());
        rig.setPreviousJumpCount(FormatUtils.parseInt(((EditText) findViewById(R.id.rig_previous_count)).getText().toString()));

        // Every component becomes a new Contact built from its row's three fields, so the rows
        // alone decide what is saved.
        rig.getComponents().clear();
        LinearLayout components = findViewById(R.id.rig_components);
        for (int i = 0; i < components.getChildCount(); i++) {
            View row = components.getChildAt(i);
            Contact component = new Contact();
            component.setName(((EditText) row.findViewById(R.id.component_name)).getText().toString());
            component.setSerialNumber(((EditText) row.findViewById(R.id.component_serial)).getText().toString());
            component.setNotes(((EditText) row.findViewById(R.id.component_notes)).getText().toString());
            rig.getComponents().add(component);
        }

        // Reminders reuse the tagged objects, which already hold their edited date and interval;
        // only the name is copied from the row.
        rig.getServiceItems().clear();
        LinearLayout reminders = findViewById(R.id.rig_reminders);
        for (int i = 0; i < reminders.getChildCount(); i++) {
            View row = reminders.getChildAt(i);
            ServiceItem reminder = (ServiceItem) row.getTag();
            reminder.setName(((EditText) row.findViewById(R.id.reminder_name)).getText().toString());
            rig.getServiceItems().add(reminder);
        }

        if (isEditing)
            rigRepository.updateRig(rig);
        else
            rigRepository.addRig(rig);
        // The due dates may have changed, so the main screen checks them again.
        DueReminder.getInstance().reset();
        // No result is set, so the caller sees a save and a back press alike.
        finish();
    }

    /**
     * The rig row stays for the jumps that use it; its components and reminders are deleted.
     */
    private void deleteRig() {
        // DueReminder is reset here as after a save, since the rig's reminders no longer apply.
        rigRepository.retireRig(rig);
        DueReminder.getInstance().reset();
        finish();
    }

    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.a));
        builder.setMessage(R.string.rig_delete_message);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.o);
        // The negative button has no listener, so it only dismisses the dialog.
        builder.setPositiveButton(R.string.V1, deleteClickListener);
        builder.setNegativeButton(R.string.b1, null);
        builder.create().show();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.rig_edit);
        rigRepository = new RigRepository(this);
        loadRig();
        // populateViews reads both rig and isEditing, so it must follow loadRig.
        populateViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // onCreateOptionsMenu runs after onCreate, so isEditing is already known here.
        MenuInflater inflater = getMenuInflater();
        // Delete is offered only for a stored rig.
        if (isEditing)
            inflater.inflate(R.menu.c, menu);
        inflater.inflate(R.menu.f, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.l1) {
            saveRig();
            return true;
        }
        // Delete first asks for confirmation; deleteRig runs only from the dialog's positive
        // button.
        if (itemId == R.id.i1) {
            showDeleteDialog();
            return true;
        }
        // Any other item, such as the up button, goes to the base class.
        return super.onOptionsItemSelected(item);
    }
}
