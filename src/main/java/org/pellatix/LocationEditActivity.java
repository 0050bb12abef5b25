/*
 * Lets the user create or edit a location record, then save it or deactivate it. onCreate calls
 * loadLocation before populateViews, because the views are filled from the record that
 * loadLocation picks: the one LocationDao finds for a "LocationID" extra, or a new LogEntryBackup
 * when that extra is absent. The save menu item reads the fields back into the record and then
 * saves or inserts it, based on isEditing. The delete item asks for confirmation and then
 * deactivates the record. Notes are edited in NotesEditActivity and come back through
 * onActivityResult.
 */
package org.pellatix;

import android.app.Activity;
import android.content.Context;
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

import app.logbook2.LocationDao;

import app.logbook.LogEntryBackup;


import app.ui.FormatUtils;

/**
 * Activity for viewing and editing location attributes, which get assigned to
 * log entries in order to represent where a jump was conducted.
 */
public class LocationEditActivity extends SkydiveBaseActivity {

    /**
     * Created when the activity object is constructed, before onCreate runs. The same instance
     * serves the lookup, save, insert and deactivate calls.
     */
    private final LocationDao locationDao = new LocationDao( this );
    private LogEntryBackup location;
    /**
     * True only when the launching intent carried a "LocationID" extra. It selects save over
     * insert, the edit title, and whether R.menu.c is inflated.
     */
    private boolean isEditing = false;

    /**
     * Deactivates this location in the database and closes the activity.
     */
    private void deactivateAndFinish()
    {
        // The record is deactivated through the DAO rather than removed, and the activity closes
        // straight away.
        locationDao.deactivate( location );
        finish();
    }

    private void populateViews()
    {
        setContentView( R.layout.h );

        Toolbar tool = findViewById( R.id.u1 );
        setSupportActionBar( tool );
        if ( getSupportActionBar() != null ) getSupportActionBar().setDisplayHomeAsUpEnabled( true );

        // R.string.A0 is the title for an existing location and R.string.B0 the title for a new
        // one.
        setTitle( isEditing ?
                getResources().getString( R.string.A0 ) :
                getResources().getString( R.string.B0 ) );

        final EditText locationField = findViewById( R.id.r );
        locationField.setText( location.getName() );

        final CheckBox homeCheckbox = findViewById( R.id.q );
        homeCheckbox.setChecked( location.isHome() );

        final TextView notesField = findViewById( R.id.s );
        notesField.setText( location.getNotes() );
        // Tapping the notes field opens a separate editor instead of editing in place.
        notesField.setOnClickListener( onNotesClick );

        final EditText previousJumpCountField = findViewById( R.id.t );
        previousJumpCountField.setText( FormatUtils.formatInt(location.getPreviousJumpCount() ) );
    }

    private final View.OnClickListener onNotesClick = new View.OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            Intent intent = new Intent( LocationEditActivity.this, NotesEditActivity.class );
            // The notes travel under "Notes" with request code 0, which onActivityResult matches
            // on the way back.
            intent.putExtra( "Notes", location.getNotes());
            startActivityForResult( intent, 0);
        }
    };

    /**
     * Positive button of the dialog from showDeleteDialog. The negative button has no listener and
     * only closes the dialog.
     */
    private final DialogInterface.OnClickListener onConfirmDelete =
			(d, w) -> LocationEditActivity.this.onDeleteConfirmed(d, w);

	private void onDeleteConfirmed(DialogInterface dialog, int which) {
		deactivateAndFinish();
	}

	private void loadLocation()
    {
        // This local shadows the field of the same name and is copied into it on the next line.
        boolean isEditing = getIntent().getExtras() != null &&
                getIntent().getExtras().containsKey( "LocationID");
        this.isEditing = isEditing;

        if ( isEditing )
        {
            int locationId = getIntent().getExtras().getInt( "LocationID" );
            location = locationDao.findById( locationId );
        }
        else
        {
            location = new LogEntryBackup();
        }
    }

    /**
     * Notes are not read from the views here; they reach the record only through setNotes.
     */
    private void readViewsIntoLocation()
    {
        final EditText locationField = findViewById( R.id.r );
        location.setName( locationField.getText().toString() );

        final CheckBox homeCheckbox = findViewById( R.id.q );
        location.setHome( homeCheckbox.isChecked() );

        final EditText previousJumpCountField = findViewById( R.id.t );
        // The text goes through FormatUtils.parseInt, the counterpart of the formatInt call used
        // when the field was filled.
        int previousJumpCount = FormatUtils.parseInt( previousJumpCountField.getText().toString() );
        location.setPreviousJumpCount( previousJumpCount);

        // An existing record is updated, while a new one is inserted.
        if ( isEditing)
        {
            locationDao.save( location );
        }
        else
        {
            locationDao.insert( location );
        }
        finish();
    }

    private void showDeleteDialog()
    {
        // The dialog is themed with R.style.a by wrapping the activity context.
        Context context =
				new ContextThemeWrapper( this, R.style.a );
        AlertDialog.Builder builder =
				new AlertDialog.Builder( context )
			.setMessage( R.string.z0 )
			.setIcon( android.R.drawable.ic_dialog_alert )
			.setTitle( R.string.o )
			.setPositiveButton( R.string.V1, onConfirmDelete)
			.setNegativeButton( R.string.b1, null )
		;
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        loadLocation();
        populateViews();
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        MenuInflater inflater = getMenuInflater();
        if ( this.isEditing )
        {
            // R.menu.c is added only for an existing location. R.menu.f is always added.
            inflater.inflate( R.menu.c, menu );
        }
        inflater.inflate( R.menu.f, menu );
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        int itemId = item.getItemId();
        if (itemId == R.id.l1) {
            readViewsIntoLocation();
            return true;
        } else if (itemId == R.id.i1) {
            showDeleteDialog();
            return true;
        }
        return super.onOptionsItemSelected( item );
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // The returned notes are applied only when the editor finished with RESULT_OK; any other
        // result leaves the notes as they were.
        if ( requestCode == 0 && resultCode == Activity.RESULT_OK )
        {
            setNotes( data.getStringExtra( "Notes" ) );
        }
    }

    private void setNotes( String notes )
    {
        location.setNotes( notes );
        ((TextView)findViewById( R.id.s )).setText( location.getNotes());
    }
}
