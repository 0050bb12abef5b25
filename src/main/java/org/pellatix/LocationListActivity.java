package org.pellatix;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import app.logbook2.LocationDao;


import app.ui.LabelListAdapter;

/**
 * Shows the user a list of locations.
 * When the user clicks a row, the <code>LocationEditActivity</code> is opened 
 * so that the user can view or edit the location.
 *
 */
public class LocationListActivity extends BaseListActivity {
	
	/**
	 * Loads the list of active locations into the list adapter.
	 */
	private void loadLocations() {
		LocationDao locationDao = new LocationDao( this );
		// Only active locations are listed. Running on every resume makes rows added or
		// deactivated in LocationEditActivity show up.
		setListAdapter( new LabelListAdapter( this, locationDao.findActive()));		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Rows open the editor rather than holding a selection.
		getListView().setChoiceMode(ListView.CHOICE_MODE_NONE); 
		getSupportActionBar().setTitle( getString( R.string.C0 ) );
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.a, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.g1)
		{
			Intent intent = new Intent(this, LocationEditActivity.class);
			startActivity(intent);
			return true;
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		//refresh data on resume after creating a location
		loadLocations();
	}
	
	/**
	 * Starts the <code>LocationEditActivity</code> when a list row is clicked.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent( this, LocationEditActivity.class );
		// The row id is cast to int. Its presence under "LocationID" puts LocationEditActivity
		// into editing mode.
		intent.putExtra( "LocationID",  (int) id );
		startActivity( intent );
	}
}
