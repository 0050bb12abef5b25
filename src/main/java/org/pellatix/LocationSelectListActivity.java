package org.pellatix;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import app.logbook2.LocationDao;

import app.logbook.LogEntryBackup;


import app.ui.BaseListAdapter;
import app.ui.LabelChoiceAdapter;

/**
 * Shows the user a list of locations to choose from.
 * When the user clicks a row, the activity is closed and the choice is returned
 * to the calling activity.
 *
 */
public class LocationSelectListActivity extends BaseListActivity {
		
	private void loadLocations() {
		LocationDao locationDao = new LocationDao( this );
		BaseListAdapter adapter =  new LabelChoiceAdapter( this, locationDao.findActive());
		setListAdapter( adapter );

		// Defaults to -1 when the caller passed no selection.
		int selectedLocationId = getIntent().getIntExtra( "LocationID", -1);
		final List items = adapter.getItems();
		// Rebuilt on every resume against the new adapter, so the check mark follows the caller's
		// selection.
		for (int i = 0; i < adapter.getCount(); i++)
		{
			// Each item is cast to LogEntryBackup and compared by id.
			getListView().setItemChecked(i, ((LogEntryBackup)items.get( i )).getId() == selectedLocationId);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// At most one row is checked at a time.
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE); 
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
		if ( item.getItemId() == R.id.g1 )
		{
			Intent intent = new Intent( this, LocationEditActivity.class );
			startActivity( intent );
			return true;
		}
		else
		{
			return super.onOptionsItemSelected( item );
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		//refresh data on resume after creating a location
		loadLocations();
	}
	
	/**
	 * Returns the clicked location to the calling activity when a list row is clicked.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		//If the id of the previously selected location equals the id of the location clicked on,
		//no id is returned and the caller keeps that location. Otherwise the clicked location's
		//id is returned.
		int currentlySelectedLocationId = getIntent().getIntExtra("LocationID", -1);
		int clickedLocationId = (int)id;
		Intent intent = new Intent();
		// Both outcomes return RESULT_OK. Only the presence of "LocationID" in the result differs.
		if (currentlySelectedLocationId != clickedLocationId) {
			intent.putExtra("LocationID", (int) id);
		}
		//Returns and closes the activity
		setResult(RESULT_OK, intent);
		finish();
	}
}
