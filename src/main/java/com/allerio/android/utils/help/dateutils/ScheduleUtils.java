package com.allerio.android.utils.help.dateutils;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.allerio.android.R;
import com.ixnelio.common.utils.date.TimeFormatter;

/**
 * Text binding for schedule rows (sessions, subsessions, calendar list children).
 */
public class ScheduleUtils {

    /**
     * Fills the views that need formatting and returns true; other views return false and get the
     * caller's default binding. start/end get the time, day the short day name and date, location
     * its text ("..." blanked), and color_indicator the "#RRGGBB" colour as background.
     */
    public static boolean mapListTextView(final Context context, final TextView v, final String text) {
        final int id = v.getId();
        if (id == R.id.start || id == R.id.end) {
            v.setText(AndroidTimeFormatter.doFormatTime(context, text, TimeFormatter.getDataTimeZone()));
            return true;
        } else if (id == R.id.day) {
            v.setText(TimeFormatter.doFormatFromSqlite(TimeFormatter.shortDayFormat, text));
            return true;
        } else if (id == R.id.color_indicator) {
            v.setText("");
            setColour(v, text);
            return true;
        } else if (id == R.id.location) {
            v.setText((text == null || "...".equals(text)) ? "" : text);
            return true;
        }
        return false;
    }

    /**
     * Only seven-character "#RRGGBB" values are used; anything else leaves the view transparent.
     */
    public static void setColour(final TextView v, final String colour) {
        int c = Color.TRANSPARENT;
        if (colour != null && colour.length() == 7) {
            try {
                c = Color.parseColor(colour);
            } catch (final IllegalArgumentException e) {
                c = Color.TRANSPARENT;
            }
        }
        v.setBackgroundColor(c);
    }
}
