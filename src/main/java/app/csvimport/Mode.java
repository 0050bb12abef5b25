package app.csvimport;

import org.pellatix.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Export modes, each with a string resource label. getAll returns a new mutable list in
 * declaration order.
 */
public enum Mode {

	DropBox(R.string.exportTargetDropBox),
	SDCard(R.string.exportTargetSdCard),
	Email(R.string.exportTargetEmail);

	private final int labelResId;

	Mode(int labelResId) {
		this.labelResId = labelResId;
	}

	public static List getAll() {
		ArrayList list = new ArrayList<>();
		Collections.addAll(list, values());
		return list;
	}

	public int getLabelResId() {
		return labelResId;
	}
}
