/*
 * Reads event days ordered by start time, either as a cursor or as a list of models. The cursor
 * can be limited to days that some session names as its eventDay. The list form turns each row
 * into a JSON object holding the name and a runningTime with from/to dates converted from the
 * SQLite format, then lets Gson map that object onto EventDayGsonModel.
 */
package com.ixnelio.android.db.access;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixnelio.android.net.container.gson.entities.EventDayGsonModel;
import com.ixnelio.common.db.entityfactory.GenieEntity;
import com.ixnelio.common.utils.date.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

import uk.co.alt236.easycursor.EasyCursor;

public final class DbEventDays extends BaseDb {

    public DbEventDays(final Context context, final GenieConnectDatabase db) {
        super(context, db);
    }

    @Override
    public GenieEntity getPrimaryEntity() {
        return GenieEntity.EVENTDAY;
    }

    /**
     * The event days in time order.
     *
     * @param onlyWithSessions only days on which a session takes place
     */
    public EasyCursor getEventDays(final boolean onlyWithSessions) {
        // Days are matched to sessions by name, not id. Days with equal start times fall back to
        // name order.
        return query("eventdays a", new String[]{"a.rowid AS _id", "a.name AS name",
                        "a.runningTime_from AS runningTime_from", "a.runningTime_to AS runningTime_to"},
                onlyWithSessions ? "a.name IN (SELECT eventDay FROM sessions)" : null, null,
                "a.runningTime_from, a.name");
    }

    /**
     * The event days in time order, with their running times as JSON dates.
     */
    public List<EventDayGsonModel> getEventDays() {
        final List<EventDayGsonModel> result = new ArrayList<EventDayGsonModel>();
        final Gson gson = new Gson();
        final EasyCursor c = getEventDays(false);
        // Rows are read before the first moveToNext, so this relies on the cursor from
        // getEventDays already sitting on its first row.
        while (!c.isAfterLast()) {
            final JsonObject runningTime = new JsonObject();
            runningTime.addProperty("from", toJsonDate(c.getString("runningTime_from")));
            runningTime.addProperty("to", toJsonDate(c.getString("runningTime_to")));
            final JsonObject day = new JsonObject();
            day.addProperty("name", c.getString("name"));
            day.add("runningTime", runningTime);
            // Building a JsonObject and converting it through Gson lets the model's own field
            // mapping fill it.
            result.add(gson.fromJson(day, EventDayGsonModel.class));
            c.moveToNext();
        }
        c.close();
        return result;
    }

    private static String toJsonDate(final String sqliteDate) {
        // Null times stay null in the JSON and are never passed to the converter.
        return sqliteDate == null ? null : TimeFormatter.convertFromSqliteToJson(sqliteDate);
    }
}
