/*
 * Screen that creates or edits one aircraft record, held as a LogEntry, through AircraftDao.
 * onCreate sets the layout, and then loadAircraft picks the mode from the AircraftID extra and
 * either loads that record or starts a new one. populateViews runs only after that, because it
 * reads aircraft and isEditing. Notes are edited in NotesEditActivity and come back through
 * onActivityResult. The save item copies name, default flag and previous jump count from the
 * views, then saves or inserts. The delete item asks for confirmation before deactivating.
 */
package org.pellatix;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.logbook.LogEntry;

import app.logbook2.AircraftDao;


import app.ui.FormatUtils;

public class AircraftEditActivity extends SkydiveBaseActivity {
    /**
     * Built in the constructor with this activity as its argument, before onCreate has run.
     */
    private final AircraftDao aircraftRepository;
    private final View.OnClickListener notesClickListener;
    private final DialogInterface.OnClickListener deleteClickListener;
    private LogEntry aircraft;
    private boolean isEditing;

    public AircraftEditActivity() {
        aircraftRepository = new AircraftDao(this);
        isEditing = false;
        // Opens the notes editor with the current notes in the Notes extra and request code 0,
        // which onActivityResult checks.
        notesClickListener = view -> {
            Intent intent = new Intent(AircraftEditActivity.this, NotesEditActivity.class);
            intent.putExtra("Notes", getAircraft(AircraftEditActivity.this).getNotes());
            startActivityForResult(intent, 0);
        };
        deleteClickListener = this::onDeleteConfirmed;
    }

    static LogEntry getAircraft(AircraftEditActivity activity) {
        return activity.aircraft;
    }

    private void deleteAircraft() {
        // Reached only through the confirmation dialog's positive button; the screen finishes
        // right after.
        aircraftRepository.deactivate(aircraft);
        finish();
    }

    private void populateViews() {
        Toolbar toolbar = findViewById(R.id.u1);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String titleString = isEditing ? getResources().getString(R.string.b) : getResources().getString(R.string.d);
        getSupportActionBar().setTitle(titleString);

        EditText aircraftNameEditText = findViewById(R.id.b);
        aircraftNameEditText.setText(aircraft.getName());

        CheckBox defaultCheckbox = findViewById(R.id.a);
        defaultCheckbox.setChecked(aircraft.isDefault());

        TextView notesTextView = findViewById(R.id.c);
        notesTextView.setText(aircraft.getNotes());
        notesTextView.setOnClickListener(notesClickListener);

        EditText previousJumpCountEditText = findViewById(R.id.d);
        // Written with FormatUtils.formatInt and read back in saveAircraft with
        // FormatUtils.parseInt, so the two must agree on format.
        previousJumpCountEditText.setText(FormatUtils.formatInt(aircraft.getPreviousJumpCount()));
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        deleteAircraft();
    }

    private void loadAircraft() {
        // Editing mode needs both an extras bundle and the AircraftID key; if either is missing, a
        // new record is created.
        isEditing = getIntent().getExtras() != null && getIntent().getExtras().containsKey("AircraftID");
        if (isEditing) {
            int aircraftId = getIntent().getExtras().getInt("AircraftID");
            aircraft = aircraftRepository.findById(aircraftId);
        } else {
            // A fresh LogEntry, which saveAircraft later inserts rather than saves.
            aircraft = new LogEntry();
        }
    }

    private void saveAircraft() {
        EditText aircraftNameEditText = findViewById(R.id.b);
        String aircraftName = aircraftNameEditText.getText().toString();
        // Stored as typed, with no trimming and no empty check.
        aircraft.setName(aircraftName);

        CheckBox defaultCheckbox = findViewById(R.id.a);
        aircraft.setDefault(defaultCheckbox.isChecked());

        EditText previousJumpCountEditText = findViewById(R.id.d);
        aircraft.setPreviousJumpCount(FormatUtils.parseInt(previousJumpCountEditText.getText().toString()));
        // Notes are not read from a view here, because updateNotes has already put them on
        // aircraft.
        if (isEditing)
            aircraftRepository.save(aircraft);
        else
            aircraftRepository.insert(aircraft);
        finish();
    }

    private void showDeleteDialog() {
        // Themed with R.style.a through a ContextThemeWrapper. The negative button has no
        // listener, so it only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.a));
        builder.setMessage(R.string.a);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.o);
        builder.setPositiveButton(R.string.V1, deleteClickListener);
        builder.setNegativeButton(R.string.b1, null);
        builder.create().show();
    }

    private void updateNotes(String notes) {
        aircraft.setNotes(notes);
        TextView notesTextView = findViewById(R.id.c);
        notesTextView.setText(aircraft.getNotes());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled note edit leaves the notes unchanged.
        if (requestCode == 0 && resultCode == RESULT_OK)
            updateNotes(intent.getStringExtra("Notes"));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.b);
        loadAircraft();
        populateViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // R.menu.c is added only when editing, so a new record offers none of its items; R.menu.f
        // is added in both modes.
        if (isEditing)
            inflater.inflate(R.menu.c, menu);
        inflater.inflate(R.menu.f, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // R.id.l1 saves and R.id.i1 asks to delete; any other item goes to the base class.
        if (itemId == R.id.l1) {
            saveAircraft();
            return true;
        }
        if (itemId == R.id.i1) {
            showDeleteDialog();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
