/*
 * Lists the active aircraft from AircraftDao and opens AircraftEditActivity: with the row id as
 * AircraftID to edit one, or with no extra to add one. The adapter is rebuilt in onResume, so
 * returning from the editor shows saved or deactivated changes.
 */
package org.pellatix;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import app.logbook2.AircraftDao;


import app.ui.NamedItemAdapter;

public class AircraftListActivity extends BaseListActivity {
    private void loadAircraftList() {
        AircraftDao aircraftDao = new AircraftDao(this);
        NamedItemAdapter namedItemAdapter = new NamedItemAdapter(this, aircraftDao.findActive());
        setListAdapter(namedItemAdapter);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // No choice mode, so a tap opens the editor instead of checking the row.
        getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);
        getSupportActionBar().setTitle(getString(R.string.c));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.a, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.g1) {
            startActivity(new Intent(this, AircraftEditActivity.class));
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onListItemClick(ListView listview, View view, int i, long id) {
        Intent intent = new Intent(this, AircraftEditActivity.class);
        // The list's long row id is cast to int, because AircraftEditActivity reads it with getInt
        // and needs an int extra.
        intent.putExtra("AircraftID", (int) id);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs on first show, since onResume follows onCreate.
        loadAircraftList();
    }
}
