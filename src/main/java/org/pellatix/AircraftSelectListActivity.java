/*
 * Single-choice picker over the active aircraft. It checks the row whose id matches the AircraftID
 * extra it was started with, and a tap returns RESULT_OK and finishes. The list is rebuilt in
 * onResume, so an aircraft added through the menu's AircraftEditActivity appears on return.
 */
package org.pellatix;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import app.logbook.LogEntry;

import app.logbook2.AircraftDao;


import app.ui.NamedItemChoiceAdapter;

public class AircraftSelectListActivity extends BaseListActivity {
    public AircraftSelectListActivity() {
    }

    private void loadAircraftList() {
        AircraftDao aircraftDao = new AircraftDao(this);
        NamedItemChoiceAdapter namedItemChoiceAdapter = new NamedItemChoiceAdapter(this, aircraftDao.findActive());
        setListAdapter(namedItemChoiceAdapter);
        // The checked row is the one whose getId equals the passed id; -1 is used when
        // the extra is absent.
        int selectedAircraftId = getIntent().getIntExtra("AircraftID", -1);
        for (int i = 0; i < namedItemChoiceAdapter.getCount(); i++) {
            // Matches on LogEntry.getId, while onListItemClick uses the adapter's row id. The two
            // must be the same record id for re-picking the same row to count as unchanged.
            getListView().setItemChecked(i, ((LogEntry) namedItemChoiceAdapter.getItems().get(i)).getId() == selectedAircraftId);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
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

    // The id is only returned when the selection changed.
    @Override
    protected void onListItemClick(ListView listview, View view, int i, long id) {
        int selectedAircraftId = getIntent().getIntExtra("AircraftID", -1);
        int newAircraftId = (int) id;
        Intent intent = new Intent();
        // For example, if started with 5, tapping row id 5 returns RESULT_OK with no extra, while
        // tapping id 8 returns AircraftID 8.
        if (selectedAircraftId != newAircraftId)
            intent.putExtra("AircraftID", newAircraftId);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadAircraftList();
    }
}
