package org.pellatix;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import app.logbook2.SkydiveTypeDao;


import app.ui.NamedItemAdapter2;

/**
 * Lists the active skydive types. The add item opens an empty editor; tapping a row opens the
 * editor on that type.
 */
public class SkydiveTypeListActivity extends BaseListActivity {

    private void loadSkydiveTypes() {
        SkydiveTypeDao skydiveTypeDao = new SkydiveTypeDao(this);
        setListAdapter(new NamedItemAdapter2(this, skydiveTypeDao.listActiveTypes()));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Rows open the editor rather than holding a selection.
        getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);
        getSupportActionBar().setTitle(getString(R.string.Z0));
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

    @Override
    public void onListItemClick(ListView listview, View view, int i, long id) {
        Intent intent = new Intent(this, SkydiveTypeEditActivity.class);
        // The row id is the type's _id; its presence under "SkydiveTypeID" puts the editor in
        // edit mode.
        intent.putExtra("SkydiveTypeID", (int) id);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so edits, additions and deletions show after the editor.
        loadSkydiveTypes();
    }
}
