/*
 * Displays one photo full screen and reports a menu choice back to the caller through its activity
 * result. onCreate sets up the toolbar with an up arrow and loads the file named by the launching
 * intent. The options menu is built from two menu resources, then adjusted in onPrepareOptionsMenu
 * from that same intent. Choosing k1 or i1 returns RESULT_OK with a single boolean flag and closes
 * the screen.
 */
package org.pellatix;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;


import app.ui.ImageLoader;

/**
 * Shows one photo, named by the "Photo" extra, at screen size. Results: "PhotoDelete" for the
 * delete action and "ShowGoToLogEntry" for the k1 action, which shows only when the caller set
 * "ShowGoToLogEntry".
 */
public class LogEntryPhotoActivity extends SkydiveBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.log_entry_photo );

        Toolbar tool = findViewById( R.id.u1 );
        setSupportActionBar( tool );
        if ( getSupportActionBar() != null ){ getSupportActionBar().setDisplayHomeAsUpEnabled( true ); }

        String photoFilename = getIntent().getStringExtra( "Photo" );
        // Without a "Photo" extra, nothing is loaded and the image view stays empty.
        if ( photoFilename != null )
        {
            ImageView photoView = findViewById( R.id.photoView );
            new ImageLoader( this ).loadBitmapFullScreen( photoFilename, photoView );
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.e, menu);
        inflater.inflate(R.menu.c, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu( Menu menu )
    {
        // This is read from the launching intent each time the menu is prepared, so it defaults to
        // hidden when the extra is absent.
        menu.findItem( R.id.k1 ).setVisible( getIntent().getBooleanExtra( "ShowGoToLogEntry", false ));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        if (itemId == R.id.k1) {
            // The result carries only a flag, not the photo name, so the caller has to know which
            // photo it opened.
            Intent intent = new Intent();
            intent.putExtra( "ShowGoToLogEntry", true );
            setResult( RESULT_OK, intent );
            finish();
            return true;
        } else if (itemId == R.id.i1) {
            Intent intent = new Intent();
            intent.putExtra( "PhotoDelete", true );
            setResult( RESULT_OK, intent );
            finish();
            return true;
        }
        // Other items, including the up arrow enabled in onCreate, go to the superclass.
        return super.onOptionsItemSelected( item );
    }
}
