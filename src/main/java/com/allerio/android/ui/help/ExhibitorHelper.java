package com.allerio.android.ui.help;

import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.utils.help.dateutils.ScheduleUtils;

/**
 * Text binding for A-to-Z list rows.
 */
public class ExhibitorHelper {

	/**
	 * color_indicator gets the exhibitor colour ("#RRGGBB") as its background and returns true.
	 * Other views return false and are bound as plain text by the caller.
	 */
	public static boolean mapListTextView(final TextView v, final String text) {
		if (v.getId() == R.id.color_indicator) {
			v.setText("");
			ScheduleUtils.setColour(v, text);
			return true;
		}
		return false;
	}
}
