package org.pellatix;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;


import app.ui.FragmentTransactions;

/**
 * Holds the log entry list fragment and the log entry edit fragment.
 *
 * In a tablet device, this activity returns the state of the edit fragment as its result
 * and dismisses itself.
 */
public class LogEntryEditActivity extends SkydiveBaseActivity implements LogEntryEditFragment.OnRequestReplyListener, LogEntryListFragment.LogEntryListCallback
{
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	private Bundle currentArgs;
	private Bundle previousArgs;

	@Override
	public void onLogEntryPressed(Bundle args)
	{
		// The prior arguments are kept so ACTION_CLOSE_NO_SAVE can restore them.
		previousArgs = currentArgs;
		currentArgs = args;
		LogEntryEditFragment fragment = (LogEntryEditFragment) getSupportFragmentManager()
				.findFragmentByTag( "LogEntryEditTag" );
		// currentArgs is updated even when the fragment needs a prompt first.
		// REQUEST_CLOSE_FROM_EDIT later applies it.
		if ( fragment != null && fragment.canExitWithoutPrompt() )
		{
			fragment.restoreAndRefresh( currentArgs );
			drawerLayout.closeDrawers();
		}
	}

    @Override
	public void onRequestReply( int requestCode )
	{
		LogEntryListFragment listFragment = (LogEntryListFragment) getSupportFragmentManager()
				.findFragmentByTag( "LogEntryListTag" );
		LogEntryEditFragment editFragment = (LogEntryEditFragment) getSupportFragmentManager()
				.findFragmentByTag( "LogEntryEditTag" );

		// REQUEST_CLOSE_FROM_SAVE ends the activity after a delete, REQUEST_CLOSE_FROM_EDIT applies
		// currentArgs, ACTION_CLOSE_NO_SAVE reverts to previousArgs.
		if ( requestCode == LogEntryEditFragment.REQUEST_CLOSE_FROM_SAVE )
		{
			//Deletion happened so there is nothing to update
			setResult( Activity.RESULT_OK, new Intent() );
			finish();
		}
		else if ( requestCode == LogEntryEditFragment.REQUEST_CLOSE_FROM_EDIT )
		{
			if ( editFragment != null )
			{
				editFragment.restoreAndRefresh( currentArgs );
				drawerLayout.closeDrawers();
			}
			if ( currentArgs != null && currentArgs.containsKey( "LogEntryID" ))
			{
				// The default 0 is never used, because the key was checked just above.
				listFragment.selectPendingPosition( currentArgs.getInt( "LogEntryID", 0 ));
			}
			else
			{
				listFragment.refreshSelection();
			}
        }
        else if ( requestCode == LogEntryEditFragment.ACTION_CLOSE_NO_SAVE )
        {
            // Reverting also moves the list selection back to the earlier entry, or refreshes it
            // when there was none.
            currentArgs = previousArgs;
            if ( currentArgs != null && currentArgs.containsKey( "LogEntryID" ))
            {
                listFragment.selectPendingPosition(currentArgs.getInt( "LogEntryID", 0 ));
            }
            else {
                listFragment.refreshSelection();
            }
            drawerLayout.closeDrawers();
		}
	}

	@Override
	public void onBackPressed()
	{
		LogEntryEditFragment fragment = (LogEntryEditFragment) getSupportFragmentManager()
				.findFragmentByTag( "LogEntryEditTag" );
		// super is not called, so closing is left to the fragment's confirmExit.
		fragment.confirmExit();
	}

	@Override
	public void onConfigurationChanged( Configuration newConfig )
	{
		super.onConfigurationChanged( newConfig );
		drawerToggle.onConfigurationChanged( newConfig );
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.j );
		
		// finish() does not end onCreate, so the drawer and list setup below still run on tablets.
		if ( FragmentTransactions.isTablet( this ))
		{
			//Send the entry to the tablet layout.  
			LogEntryEditFragment fragment = (LogEntryEditFragment)
					getSupportFragmentManager().findFragmentByTag( "LogEntryEditTag" );
			Intent intent = new Intent();

			// Send the bundle with state information to the intent dispatcher
			intent.putExtras( fragment.saveState( new Bundle() ));
			
			//Send the "this" activity result back with intent data needed by the main activity
			setResult( Activity.RESULT_OK, intent );			
			finish();
		}

		drawerLayout = findViewById( R.id.V0 );
		drawerToggle = new ActionBarDrawerToggle( this, drawerLayout, R.string.P0, R.string.G0 );
		// onConfigurationChanged forwards to this toggle, and onPostCreate calls it after restore.
		drawerLayout.addDrawerListener( drawerToggle );

		setSupportActionBar( findViewById( R.id.toolbar ));
		if ( getSupportActionBar() != null )
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled( true );
			getSupportActionBar().setHomeButtonEnabled( true );
		}

		//Send the entry to the phone layout.
		LogEntryListFragment fragment = new LogEntryListFragment();
		getSupportFragmentManager().beginTransaction()
				.replace( R.id.Y, fragment,
						"LogEntryListTag" )
				.commit();
		
		currentArgs = getIntent().getExtras();
		if ( currentArgs != null && currentArgs.containsKey( "LogEntryID" ) )
		{
			// The id is handed to the list fragment right after the transaction call. The fragment
			// holds it as a pending position.
			fragment.selectPendingPosition( currentArgs.getInt( "LogEntryID" ) );
		}		
    }
	
    @Override
    public boolean onOptionsItemSelected( MenuItem item )
	{
		// The drawer toggle gets the first chance to consume the item.
		return drawerToggle.onOptionsItemSelected( item ) || super.onOptionsItemSelected( item );
	}

	@Override 
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		drawerToggle.syncState();
	}
}
