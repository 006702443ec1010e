/*
 * Reads one row by id from the table chosen by the launching intent, fills five text views from
 * its columns, and hides any view that is left empty. onCreate does all the work once: it queries,
 * binds through show and formatTime, and then closes the cursor whether or not a row was found.
 */
package com.allerio.android.activities.networking.v2;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.base.GenieBaseActivity;
import com.allerio.android.utils.help.dateutils.AndroidTimeFormatter;
import com.ixnelio.common.db.model.AgendaItem;
import com.ixnelio.common.db.model.Meeting;
import com.ixnelio.common.utils.date.TimeFormatter;

import uk.co.alt236.easycursor.EasyCursor;
import uk.co.alt236.easycursor.sqlcursor.EasySqlCursor;

/**
 * Details of one meeting (extra entity_id), or of one ad hoc agenda item when the extra TYPE is
 * "adhoc": name, day and time, location, status and description. Closes when the row is missing.
 */
public class MeetingDetailsActivity extends GenieBaseActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_meeting);
        getActionbarCommon().setTitle(R.string.adapters_details);

        // Any TYPE other than the ad hoc value, including a missing extra, reads the meeting
        // table. Only the table name is concatenated into the SQL; the id is passed as a bound
        // argument.
        final String table = AgendaItem.AgendaItemTypes.ADHOC.equals(getIntent().getStringExtra("TYPE"))
                ? AgendaItem.ENTITY_NAME : Meeting.ENTITY_NAME;
        // A missing entity_id becomes 0 and is queried like any other id. If no row matches,
        // moveToFirst fails and the activity finishes.
        final EasyCursor row = new EasySqlCursor(getDatabase().getReadableDatabase().rawQuery(
                "SELECT * FROM " + table + " WHERE id=?",
                new String[] {String.valueOf(getIntent().getLongExtra("entity_id", 0))}));
        if (row.moveToFirst()) {
            show(R.id.meeting_name, row.optString("name"));
            show(R.id.meeting_time, formatTime(row.optString("runningTime_from"), row.optString("runningTime_to")));
            show(R.id.meeting_location, row.optString("location"));
            // The status is read as a wrapper, so a null column stays null instead of becoming 0.
            // It is used as an index into the labels only when it lies in 0..length-1. For
            // example, with a three-item array, status 2 shows the third label, while -1 or 3 hide
            // the view.
            final Integer status = row.optIntAsWrapperType("status");
            final String[] statuses = getResources().getStringArray(R.array.adapters_meeting_status_items);
            show(R.id.meeting_status, status != null && status >= 0 && status < statuses.length ? statuses[status] : null);
            show(R.id.meeting_description, row.optString("fullDescription"));
        } else {
            finish();
        }
        // The cursor is closed on both paths, because finish() only requests the close and
        // returns.
        close(row);
    }

    /**
     * The day, then the start and end times in the device's format; null without both times.
     */
    private String formatTime(final String from, final String to) {
        // If either time is missing, null is returned, and show hides the time view.
        if (from == null || to == null) {
            return null;
        }
        // The day comes from the start time only. A meeting from 10:00 to 11:00 reads as the day,
        // then the start time, then the end time wrapped in the schedule_end_formatter string.
        return TimeFormatter.doFormatFromSqlite(TimeFormatter.dayFormat, from) + " "
                + AndroidTimeFormatter.doFormatTime(this, from, TimeFormatter.getDataTimeZone()) + " "
                + getString(R.string.schedule_end_formatter,
                        AndroidTimeFormatter.doFormatTime(this, to, TimeFormatter.getDataTimeZone()));
    }

    /**
     * Sets the text, then hides the view for null or empty text and shows it otherwise.
     */
    private void show(final int id, final String text) {
        final TextView view = (TextView) findViewById(id);
        view.setText(text);
        view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }
}
