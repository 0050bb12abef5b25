package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.ListFragment;

import org.pellatix.R;

public class BaseFragment extends ListFragment {
	void hideHeaderView() {
		// Layouts without a header frame are left unchanged. When the frame exists, it must be a
		// ViewGroup or the cast fails.
		ViewGroup headerView = getView().findViewById(R.id.headerFrame);
		if (headerView != null) {
			headerView.setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragmentList, container, false);
	}
}
