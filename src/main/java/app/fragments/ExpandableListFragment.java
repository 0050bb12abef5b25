/*
 * Inflates the expandable-list layout and sends every child click to onChildTapped, which
 * subclasses override. The default marks each click as handled.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import org.pellatix.R;

public class ExpandableListFragment extends BaseExpandableListFragment {
	boolean onChildTapped(ExpandableListView parent, View view, int groupPosition,
			                     int childPosition,
			                     long id) {
		return true;
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View view, int groupPosition,
			int childPosition, long id) {
		// The boolean that onChildTapped returns is passed back to the list as whether the click
		// was consumed.
		return onChildTapped(parent, view, groupPosition, childPosition, id);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragmentExpandableList, container, false);
	}
}
