/*
 * Shows the main menu as a list backed by MenuIconAdapter and maps each tapped MainMenuItem either
 * to an activity or to a feedback email chooser. Each time the fragment resumes, onResume rebuilds
 * the adapter, hides the inherited header frame and attaches the click listener. A click looks up
 * the MainMenuItem at its position and passes it to openSection. Only one of these happens per
 * click: an activity starts or the feedback chooser opens.
 */
package app.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import app.logbook.MainMenuItem;
import app.ui.MenuIconAdapter;

import org.pellatix.R;

import org.pellatix.AircraftListActivity;
import org.pellatix.ImportExportActivity;
import org.pellatix.LocationListActivity;
import org.pellatix.SettingsActivity;
import org.pellatix.SkydiveTypeListActivity;
import org.pellatix.WingLoadCalculatorActivity;

public class MainMenuFragment extends BaseFragment {
	/**
	 * Kept in a field so the same listener instance is attached again on every resume instead of a
	 * new one each time.
	 */
	private final AdapterView.OnItemClickListener itemClickListener = (parent, view, position,
			id) -> handleItemClick(parent, view, position, id);
	
	private void openSection(MainMenuItem item) {
		// Stays null for SendFeedback, which sends its own intent, and for any item not matched
		// below, so no activity is started for them.
		Intent section = null;
		if (item == MainMenuItem.Aircraft) {
			section = new Intent(this.getActivity(), AircraftListActivity.class);
		} else if (item == MainMenuItem.SkydiveTypes) {
			section = new Intent(this.getActivity(), SkydiveTypeListActivity.class);
		} else if (item == MainMenuItem.Locations) {
			section = new Intent(this.getActivity(), LocationListActivity.class);
		} else if (item == MainMenuItem.WingLoadCalculator) {
			section = new Intent(this.getActivity(), WingLoadCalculatorActivity.class);
		} else if (item == MainMenuItem.ImportExport) {
			section = new Intent(this.getActivity(), ImportExportActivity.class);
		} else if (item == MainMenuItem.Settings) {
			section = new Intent(this.getActivity(), SettingsActivity.class);
		} else if (item == MainMenuItem.SendFeedback) {
			sendFeedbackEmail();
		}
		if (section != null) {
			this.startActivity(section);
		}
	}
	
	private void handleItemClick(AdapterView parent, View view, int position, long id) {
		// Both casts require getListAdapter() to return a MenuIconAdapter whose items are MainMenuItem values,
		// or a ClassCastException is thrown.
		MainMenuItem item = (MainMenuItem) ((MenuIconAdapter) this.getListAdapter()).getItem(position);
		
		openSection(item);
	}
	
	private void sendFeedbackEmail() {
		Intent message = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type makes the chooser offer apps that handle email messages.
		message.setType("message/rfc822");
		message.putExtra(Intent.EXTRA_EMAIL, new String[]{"first.contact@mail.example", "second.contact@mail.example"});
		message.putExtra(Intent.EXTRA_SUBJECT, "Skydiving Logbook feedback from user");
		message.putExtra(Intent.EXTRA_TEXT, "Write feedback here: ");
		// If no app accepts the send intent, a long toast is shown and the exception does not
		// escape.
		try {
			this.startActivity(Intent.createChooser(message, this.getString(R.string.feedbackChooserTitle)));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this.getContext(), "There are no email clients installed. Unable to send feedback", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// A new adapter is built on every resume, so the menu items are created again rather than
		// kept.
		setListAdapter(new MenuIconAdapter(getActivity()));
		// Runs after onCreateView has produced the layout, so getView() inside hideHeaderView is
		// not null here.
		hideHeaderView();
		getListView().setOnItemClickListener(itemClickListener);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragmentMainMenu, container, false);
	}
}
