package org.pellatix;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import app.logbook.Canopy;

import app.logbook2.SkydiveTypeDao;


import app.ui.NamedListAdapter;

/**
 * Shows the active skydive types to choose from, the current one ("SkydiveTypeID") checked. A tap
 * closes the screen and returns the chosen type under "SkydiveTypeID".
 */
public class SkydiveTypeSelectListActivity extends BaseListActivity {

    private void loadSkydiveTypes() {
        SkydiveTypeDao skydiveTypeDao = new SkydiveTypeDao(this);
        NamedListAdapter adapter = new NamedListAdapter(this, skydiveTypeDao.listActiveTypes());
        setListAdapter(adapter);
        // -1 when the caller passed no type.
        int selectedTypeId = getIntent().getIntExtra("SkydiveTypeID", -1);
        for (int i = 0; i < adapter.getCount(); i++) {
            getListView().setItemChecked(i, ((Canopy) adapter.getItems().get(i)).getId() == selectedTypeId);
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
            startActivity(new Intent(this, SkydiveTypeEditActivity.class));
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    // The id is only returned when the selection changed; without it the caller keeps its type.
    @Override
    protected void onListItemClick(ListView listview, View view, int i, long id) {
        int selectedTypeId = getIntent().getIntExtra("SkydiveTypeID", -1);
        int newTypeId = (int) id;
        Intent intent = new Intent();
        if (selectedTypeId != newTypeId)
            intent.putExtra("SkydiveTypeID", newTypeId);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on resume, so a type added from the menu appears in the list.
        loadSkydiveTypes();
    }
}
