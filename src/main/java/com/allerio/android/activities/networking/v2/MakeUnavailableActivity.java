/*
 * Lets the visitor block a time span on one event day and posts it as an ad hoc agenda item.
 * onCreate turns the day name from day_id into its date with findDayDate. onSaveClick checks that
 * date and the two pickers, turns each time into a server time string with toJsonTime and hands
 * them to SaveTask. SaveTask posts through sendAgendaItem off the main thread and, on success,
 * syncs agenda items and closes; on failure the save button is enabled again.
 */
package com.allerio.android.activities.networking.v2;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;

import com.allerio.android.R;
import com.allerio.android.activities.base.GenieBaseActivity;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.help.AsyncTaskUtils;
import com.allerio.android.utils.managers.UserNotificationManager;
import com.ixnelio.android.net.providers.NetworkSender;
import com.ixnelio.android.services.ServiceManager;
import com.ixnelio.common.db.entityfactory.GenieEntity;
import com.ixnelio.common.db.model.AgendaItem;
import com.ixnelio.common.utils.date.TimeFormatter;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.alt236.easycursor.EasyCursor;

/**
 * Marks the visitor as unavailable for a time on one event day (extra day_id, the day's name). The
 * block is sent to the server as an ad hoc agenda item and then synced into My Agenda.
 */
public class MakeUnavailableActivity extends GenieBaseActivity {

    /**
     * The day's name, used both in the title and as the event day sent with the item.
     */
    private String mDayId;
    /**
     * The date part of the day, null when no day matches; onSaveClick refuses to save while it is
     * null.
     */
    private String mDayDate;
    private EditText mTitle;
    private TimePicker mFrom;
    private TimePicker mTo;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_unavailable);
        mDayId = getIntent().getExtras().getString("day_id");
        mDayDate = findDayDate(mDayId);
        // With no day_id the plain title is shown; otherwise the day name is added after a dash.
        getActionbarCommon().setTitle(getString(R.string.adapters_make_unavailable_title) + (mDayId == null ? "" : " - " + mDayId));

        mTitle = (EditText) findViewById(R.id.unavailable_title);
        mFrom = (TimePicker) findViewById(R.id.unavailable_from);
        mTo = (TimePicker) findViewById(R.id.unavailable_to);
        // Both pickers show 24-hour times, matching the 24-hour strings built in toJsonTime.
        mFrom.setIs24HourView(true);
        mTo.setIs24HourView(true);
    }

    /**
     * The "yyyy-MM-dd" part of the day's start, or null when the day is unknown.
     */
    private String findDayDate(final String dayName) {
        final EasyCursor days = getDatabase().getEventDaysDb().getEventDays(false);
        String date = null;
        if (days != null) {
            // The loop condition also needs date to be null, so it stops at the first match, and a
            // repeated day name uses its earliest row.
            for (boolean ok = days.moveToFirst(); ok && date == null; ok = days.moveToNext()) {
                final String start = days.getString("runningTime_from");
                // Only a start of at least ten characters is used, and its first ten are taken as
                // the date; a shorter or null start skips the row.
                if (dayName != null && dayName.equals(days.getString("name")) && start != null && start.length() >= 10) {
                    date = start.substring(0, 10);
                }
            }
            close(days);
        }
        return date;
    }

    @SuppressWarnings("deprecation")
    public void onSaveClick(final View v) {
        if (mDayDate == null) {
            UserNotificationManager.showToast(this, R.string.sorry_nothing_found, UserNotificationManager.ToastType.FAILURE);
            return;
        }
        // Each time becomes minutes since midnight, e.g. 09:30 gives 9*60+30 = 570 and 17:00 gives
        // 1020.
        final int from = mFrom.getCurrentHour() * 60 + mFrom.getCurrentMinute();
        final int to = mTo.getCurrentHour() * 60 + mTo.getCurrentMinute();
        // An equal or earlier end is refused, so a span can be neither empty nor cross midnight:
        // 23:00 to 01:00 gives 1380 and 60 and is rejected.
        if (to <= from) {
            UserNotificationManager.showToast(this, R.string.adapters_end_before_start, UserNotificationManager.ToastType.FAILURE);
            return;
        }
        final String title = mTitle.getText().toString().trim();
        v.setEnabled(false);
        // An empty title falls back to the generic unavailable string; the parameters go in the
        // order name, from, to.
        AsyncTaskUtils.execute(new SaveTask(v), title.length() > 0 ? title : getString(R.string.adapters_unavailable),
                toJsonTime(from), toJsonTime(to));
    }

    private String toJsonTime(final int minutes) {
        // Builds SQLite-style text and converts it; Locale.US keeps the digits ASCII. For 570
        // minutes, 570/60 = 9 and 570%60 = 30 give mDayDate followed by 09:30:00.
        return TimeFormatter.convertFromSqliteToJson(String.format(Locale.US, "%s %02d:%02d:00", mDayDate, minutes / 60, minutes % 60));
    }

    /**
     * Static and given its Context explicitly, so it holds no reference to the activity.
     */
    private static boolean sendAgendaItem(final Context context, final String name, final String dayId, final String from,
            final String to) throws IOException, JSONException {
        final JSONObject json = new JSONObject();
        json.put(AgendaItem.AgendaItemFields.NAME, name);
        json.put(AgendaItem.AgendaItemFields.TYPE, AgendaItem.AgendaItemTypes.ADHOC);
        // The event day is named only by the day_id string read in onCreate.
        json.put(AgendaItem.AgendaItemFields.EVENT_DAY, new JSONObject().put("name", dayId));
        // Both ends go inside one running-time object, as from and to.
        json.put(AgendaItem.AgendaItemFields.RUNNING_TIME, new JSONObject().put("from", from).put("to", to));

        return new NetworkSender(context).postEntity(AgendaItem.ENTITY_NAME, json);
    }

    private class SaveTask extends AsyncTask<String, Void, Boolean> {
        private final View mButton;

        SaveTask(final View button) {
            mButton = button;
        }

        @Override
        protected Boolean doInBackground(final String... params) {
            try {
                // mDayId is read from the activity; it is set once in onCreate, before any click
                // can start this task.
                return sendAgendaItem(getApplicationContext(), params[0], mDayId, params[1], params[2]);
            } catch (IOException e) {
                Log.warn("^ MakeUnavailableActivity: save failed");
            } catch (JSONException e) {
                Log.warn("^ MakeUnavailableActivity: item not built");
            }
            // Network and JSON failures are logged and both returned as false.
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            if (result) {
                // Syncs live data for the agenda item entity only, then closes the screen.
                ServiceManager.doSyncLiveData(getApplicationContext(), GenieEntity.AGENDAITEM.getEntityName());
                finish();
            } else {
                mButton.setEnabled(true);
                UserNotificationManager.showToast(MakeUnavailableActivity.this,
                        getString(R.string.webview_error_title_we_were_unable_to_access_the_server),
                        UserNotificationManager.ToastType.FAILURE);
            }
        }
    }
}
