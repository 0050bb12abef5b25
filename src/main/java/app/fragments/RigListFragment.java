/*
 * Lists rigs in an expandable list built from the repository's active and archived rig lists, with
 * all groups opened. It opens RigEditActivity for a new rig from the options menu, or for an
 * existing rig when a child row is tapped. The list is reloaded from a new repository on every
 * resume.
 */
package app.fragments;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import app.logbook2.RigRepository;
import app.ui.DueStatusExpandableAdapter;

import org.pellatix.R;

import org.pellatix.RigEditActivity;

public class RigListFragment extends ExpandableListFragment {
	private void loadRigs() {
		RigRepository store = new RigRepository(getActivity());
		DueStatusExpandableAdapter adapter = new DueStatusExpandableAdapter(getActivity(),
			store.listActiveRigs(), store.listArchivedRigs());
		setListAdapter(adapter);
		refreshListState();
		// Groups exist only once the adapter is set, so they are expanded after setListAdapter;
		// every group starts open.
		for(int i = 0; i < adapter.getGroupCount(); i++) {
			getExpandableListView().expandGroup(i);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.addRigMenuItem) {
			Intent edit = new Intent(getActivity(), RigEditActivity.class);
			edit.putExtra("Theme", true);
			this.startActivity(edit);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.rigListMenu, menu);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		getExpandableListView().setChoiceMode(ListView.CHOICE_MODE_NONE);
		// Requested on each resume so that onCreateOptionsMenu adds the rig menu with its add
		// item.
		setHasOptionsMenu(true);
		
		loadRigs();
	}
	
	@Override
	public boolean onChildTapped(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
		Intent edit = new Intent(getActivity(), RigEditActivity.class);
		// The child row id is narrowed to int and sent as the rig id; a new rig is opened without
		// this extra.
		edit.putExtra("RigID", (int) id);
		edit.putExtra("Theme", true);
		this.startActivity(edit);
		return true;
	}
}
