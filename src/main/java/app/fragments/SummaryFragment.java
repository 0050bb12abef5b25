/*
 * Fills a summary screen from a JumpProfile that is loaded on every resume, formatting counts,
 * durations and distances with string resources. A details button opens SummaryExtendedActivity.
 * The loader is created in onCreate and must exist before onResume calls bindSummary. The view
 * helpers look up their targets through getView(), so they work only after onCreateView has made
 * the layout.
 */
package app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.MessageFormat;

import app.logbook.DistanceUnit;
import app.logbook.JumpProfile;
import app.logbook2.SummaryLoader;
import app.ui.FormatUtils;

import org.pellatix.R;

import org.pellatix.SummaryExtendedActivity;

public class SummaryFragment extends Fragment {
	private SummaryLoader summaryLoader;
	private final View.OnClickListener openDetailsListener = view -> openSummaryDetails(view);
	
	/**
	 * The pattern gets the number as argument 0 and the unit's display string as argument 1.
	 */
	private String formatQuantity(int quantity, DistanceUnit unit) {
		return MessageFormat.format(getString(R.string.quantityWithUnitFormat),
		  quantity,
		  getString(unit.getResourceId()));
	}
	
	private String formatLargeDistance(int distance, DistanceUnit unit) {
		// The unit is passed with the distance so it can be converted to the matching larger unit.
		float largeUnitDistance = DistanceUnit.toLargeUnits(distance, unit);
		// Feet selects the feet format; any other unit falls to the metric format.
		int resourceId = unit == DistanceUnit.Feet ? R.string.largeDistanceFeetFormat : R.string.largeDistanceMetricFormat;
		return MessageFormat.format(getString(resourceId), largeUnitDistance);
	}
	
	private String formatDuration(double seconds) {
		// Example: 3725.5 seconds gives hour 1, then 3725.5 % 3600 = 125.5, truncated to 125, so
		// minute 2 and seconds 5, shown with the hours format. Under 3600 seconds the minutes-only
		// format is used.
		int hour = (int) Math.floor(seconds / 3600);
		int secondsLeft = (int) (seconds % 3600);
		// secondsLeft is an int, so the division already truncates and Math.floor does not change
		// it.
		int minute = (int) Math.floor(secondsLeft / 60);
		secondsLeft = secondsLeft % 60;
		String label = "";
		if (hour > 0) {
			label = MessageFormat.format(getString(R.string.durationHoursFormat), hour, minute, secondsLeft);
		} else {
			label = MessageFormat.format(getString(R.string.durationMinutesFormat), minute, secondsLeft);
		}
		return label;
	}
	
	private void openSummaryDetails(View view) {
		this.startActivity(new Intent(getActivity(), SummaryExtendedActivity.class));
	}
	
	private void bindSummary() {
		// Loaded again on every call, so the fields show the latest stored jumps each time the
		// fragment resumes.
		JumpProfile profile = this.summaryLoader.load();
		
		int jumpCount = profile.getJumpCount();
		
		// When there are no jumps, the details button is hidden with INVISIBLE, so it still
		// keeps its layout space.
		setViewVisibility(R.id.summaryDetailsButton,
		  jumpCount == 0 ? View.INVISIBLE : View.VISIBLE);
		
		setFormattedText(R.id.startAltitudeText, jumpCount);
		setFormattedText(R.id.endAltitudeText, profile.getHighestJumpNumber());
		setTextViewText(R.id.deploymentTimeText,
		  formatDuration(profile.getTotalFreefallSeconds()));
		setTextViewText(R.id.delayAltitudeText,
		  formatLargeDistance(profile.getTotalFreefallDistance(), profile.getDistanceUnit()));
		setTextViewText(R.id.speedText,
		  formatQuantity(profile.getHighestExitAltitude(), profile.getDistanceUnit()));
		setTextViewText(R.id.weightLimitText,
		  formatQuantity(profile.getLowestDeploymentAltitude(), profile.getDistanceUnit()));
		// Shown as the raw integer plus a seconds suffix, without the number formatting that
		// setFormattedText applies.
		setTextViewText(R.id.fallTimeText,
		  Integer.toString(profile.getLongestFreefallSeconds()) + " " + getString(R.string.secondsSuffix));
		// Shows a dash instead of a date unless there are jumps.
		setTextViewText(R.id.recordedDateText,
		  jumpCount > 0 ? FormatUtils.formatDate(getActivity().getApplicationContext(), profile.getLastJumpDate()) : "-");
		  setFormattedText(R.id.sortOrderText, profile.getCutawayCount());
		  setFormattedText(R.id.itemCountText, profile.getSignedJumpCount());
	}
	
	/**
	 * The value goes through FormatUtils.formatInt before display; the view must be a TextView or
	 * the assignment fails.
	 */
	private void setFormattedText(int resourceId, int value) {
		TextView view = this.getView().findViewById(resourceId);
		view.setText(FormatUtils.formatInt(value));
	}
	
	private void setTextViewText(int resourceId, String text) {
		TextView view = this.getView().findViewById(resourceId);
		view.setText(text);
	}
	
	private void setViewVisibility(int resourceId, int visibility) {
		View view = this.getView().findViewById(resourceId);
		view.setVisibility(visibility);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		bindSummary();
		// Attached on every resume, even when the button was just made invisible because there are
		// no jumps.
		this.getView().findViewById(R.id.summaryDetailsButton).setOnClickListener(openDetailsListener);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Created once per fragment instance and reused by every later bindSummary call.
		summaryLoader = new SummaryLoader(this.getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragmentSummary, container, false);
	}
}
