package app.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

/**
 * Fragment around one ExpandableListView, found in the subclass's view under android.R.id.list.
 * The adapter may be set before or after the view exists; it is bound once both are there.
 * Child clicks reach onChildClick.
 */
public class BaseExpandableListFragment extends Fragment implements ExpandableListView.OnChildClickListener {
	private ExpandableListAdapter adapter;
	private ExpandableListView listView;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = view.findViewById(android.R.id.list);
		listView.setOnChildClickListener(this);
		if (adapter != null) {
			listView.setAdapter(adapter);
		}
	}

	@Override
	public void onDestroyView() {
		listView = null;
		super.onDestroyView();
	}

	public ExpandableListView getExpandableListView() {
		return listView;
	}

	public void setListAdapter(ExpandableListAdapter adapter) {
		this.adapter = adapter;
		if (listView != null) {
			listView.setAdapter(adapter);
		}
	}

	/**
	 * Drops checked rows left from the previous adapter and redraws the visible rows.
	 */
	public void refreshListState() {
		if (listView != null) {
			listView.clearChoices();
			listView.invalidateViews();
		}
	}

	/**
	 * A child click is not handled here; subclasses override this.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View view, int groupPosition,
			int childPosition, long id) {
		return false;
	}
}
