/*
 * Lists the freefall profiles, each tied to a label string resource. getAll returns them in
 * declaration order.
 */
package app.logbook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.pellatix.R;

public enum FreefallProfile
{
	Vertical(R.string.verticalLabel),
	Horizontal(R.string.horizontalLabel),
	Tracking(R.string.trackingLabel),
	Wingsuit(R.string.wingsuitLabel),
	Skysurfing(R.string.skysurfingLabel);

	private final int labelResId;

	FreefallProfile(int labelResId)
	{
		this.labelResId = labelResId;
	}

	/**
	 * Builds a new raw, modifiable list on each call, so callers may change it without affecting
	 * values().
	 */
	public static List getAll()
	{
		List values = new ArrayList();

		Collections.addAll(values, values());

		return values;
	}

	public int getLabelResId()
	{
		return labelResId;
	}
}
