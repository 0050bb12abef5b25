/*
 * Shows a diagram image in a drawing view and reports the user's choice back to the caller as an
 * activity result. The filename comes from saved state when the activity is recreated, and
 * otherwise from the "DiagramFilename" extra; onSaveInstanceState stores it again. Saving writes
 * the image through LogbookFileManager and returns the new file name, or RESULT_CANCELED when
 * nothing changed. Delete returns a "DiagramDelete" flag, go-to-entry returns "ShowGoToLogEntry",
 * and each of these three actions finishes the activity, while clear only empties the view.
 */
package org.pellatix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import java.io.File;

import org.skydiveapplibrary.ui.DrawingView;


import app.csvimport.LogbookFileManager;

import app.ui.BitmapDecoder;

public class LogEntryDiagramActivity extends SkydiveBaseActivity {

	/**
	 * This stays null for an entry that has no diagram, and saving does not update it.
	 */
	private String diagramFilename;
    private LogbookFileManager diagramStorage;
    /**
     * Reads a diagram bitmap into the drawing view from a file.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.i );

        diagramStorage = new LogbookFileManager( this );

        Toolbar tool = findViewById( R.id.u1 );
        setSupportActionBar( tool );
        if ( getSupportActionBar() != null ){ getSupportActionBar().setDisplayHomeAsUpEnabled( true ); }

        DrawingView drawingView = findViewById( R.id.z );
        // Saved state takes precedence, so a recreated activity reloads the same file even if the
        // intent differs.
        if ( savedInstanceState != null )
        {
            diagramFilename = savedInstanceState.getString( "DiagramFilename" );
        }
        else
        {
            diagramFilename = getIntent().getStringExtra( "DiagramFilename" );
        }
        //diagramFilename would be null if user taps the diagram on a new log entry with no diagram
        if (diagramFilename != null)
        {
            BitmapDecoder bitmapDecoder = new BitmapDecoder( this );
            // The image loads only when a filename exists, so a new entry opens with an empty
            // view.
            Bitmap bitmap = bitmapDecoder.decodeScreenSized(diagramFilename );
            drawingView.loadImage( bitmap );
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    MenuInflater inflater = getMenuInflater();
	    // The four menus are inflated in this order. The go-to-entry item among them is hidden or
	    // shown in onPrepareOptionsMenu.
	    inflater.inflate(R.menu.e, menu);
        inflater.inflate(R.menu.c, menu);
        inflater.inflate(R.menu.b, menu);
        inflater.inflate(R.menu.f, menu);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
        int itemId = item.getItemId();
        if (itemId == R.id.k1) {
        //If the diagram is opened from the log entry drawer's "edit diagram", provide a way to get back to the entry
            Intent intent = new Intent();
            intent.putExtra( "ShowGoToLogEntry", true );
            setResult( RESULT_OK, intent );
            finish();
            return true;
        } else if (itemId == R.id.l1) {
            saveDiagram();
            return true;
        } else if (itemId == R.id.i1) {
            deleteDiagram();
            return true;
        } else if (itemId == R.id.h1) {
            clearDiagram();
            return true;
        }
        return super.onOptionsItemSelected( item );
	}

	@Override
	public boolean onPrepareOptionsMenu( Menu menu )
	{
		MenuItem goToLogEntryMenuItem = menu.findItem( R.id.k1 );
		// The item is visible only when the launching intent set "ShowGoToLogEntry" to true; it
		// defaults to false.
		goToLogEntryMenuItem.setVisible( getIntent().getBooleanExtra( "ShowGoToLogEntry", false ));
		return true;
	}

    private void clearDiagram()
    {
        DrawingView drawingView = findViewById( R.id.z );
        drawingView.clear();
    }

    private void deleteDiagram()
    {
        Intent intent = new Intent();
        intent.putExtra( "DiagramDelete", true );
        setResult( RESULT_OK, intent );
        finish();
    }

    private void saveDiagram()
    {
        DrawingView drawingView = findViewById( R.id.z );
        // An unchanged drawing returns RESULT_CANCELED with no data, so nothing is written to
        // storage.
        if ( !drawingView.hasChanges() )
        {
            setResult( RESULT_CANCELED );
        }
        else
        {
            File imageFile = diagramStorage.saveImageBytes( drawingView.getImageData() );
            Intent intent = new Intent();
            // Only the file name is returned, not the full path.
            intent.putExtra( "DiagramFilename", imageFile.getName() );
            setResult( RESULT_OK, intent );
        }
        finish();
    }

	@Override
	public void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState(outState);
		outState.putString( "DiagramFilename", diagramFilename );
	}
}
