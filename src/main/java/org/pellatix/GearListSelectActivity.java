/*
 * Multiple-choice picker over the active rigs from RigRepository. loadRigList runs in each
 * onResume, rebuilds the adapter and checks each rig whose id is in the RigIDs list extra. Every
 * tap sets RESULT_OK with the full current set of checked ids as RigIDs but does not finish, so
 * the last tap's result is the one delivered. With no tap at all, this screen sets no result.
 */
package org.pellatix;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.logbook.Rig;

import app.logbook2.RigRepository;


import app.ui.ReminderChoiceAdapter;

public class GearListSelectActivity extends BaseListActivity {
    public GearListSelectActivity() {
    }

    /**
     * Rigs are identified by getId here and in loadRigList; both must use the same value or
     * checks will not round-trip.
     */
    private List getSelectedRigIds() {
        ArrayList selectedRigIds = new ArrayList();
        ReminderChoiceAdapter adapter = (ReminderChoiceAdapter) getListAdapter();
        for (int i = 0; i < adapter.getItems().size(); i++) {
            // getCheckedItemPositions returns a SparseBooleanArray, whose get(i) is false for
            // positions that were never checked.
            if (getListView().getCheckedItemPositions().get(i))
                selectedRigIds.add(Integer.valueOf(((Rig) adapter.getItems().get(i)).getId()));
        }

        return selectedRigIds;
    }

    private void loadRigList() {
        RigRepository rigRepository = new RigRepository(this);
        ReminderChoiceAdapter reminderChoiceAdapter = new ReminderChoiceAdapter(this, rigRepository.listActiveRigs());
        setListAdapter(reminderChoiceAdapter);
        // Callers must pass RigIDs as a serializable List of Integer ids, since contains compares
        // each entry with the boxed getId.
        List selectedGearIds = (List) getIntent().getSerializableExtra("RigIDs");
        for (int i = 0; i < reminderChoiceAdapter.getCount(); i++) {
            getListView().setItemChecked(i, selectedGearIds.contains(((Rig) reminderChoiceAdapter.getItems().get(i)).getId()));
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.a, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.g1) {
            startActivity(new Intent(this, RigEditActivity.class));
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onListItemClick(ListView listview, View view, int i, long id) {
        Intent intent = new Intent();
        // The ArrayList built by getSelectedRigIds is Serializable, which this cast relies on.
        intent.putExtra("RigIDs", (Serializable) getSelectedRigIds());
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadRigList();
    }
}
