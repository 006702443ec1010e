/*
 * Runs event-data syncs on the IntentService worker thread, one intent at a time. onHandleIntent
 * picks a full load or a delta update from the intent, keeps the running state in static volatile
 * fields read through isRunning and getCurrentActionType, and broadcasts BROADCAST_SYNC_FINISHED
 * with the action and result afterwards. A full load fetches the server's dataversions, loads
 * every versioned entity plus visitors through DataInitialisationProvider, stores the versions,
 * records the current version, then fetches the feedback forms and posts a notification. A delta
 * update needs a stored current version with a timestamp and falls back to a full load otherwise.
 */
package com.ixnelio.android.services.dss;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.allerio.android.R;
import com.allerio.android.activities.others.DataUpdateWaitActivity;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.help.MultiEventHelper;
import com.allerio.android.utils.managers.UserNotificationManager;
import com.ixnelio.android.db.DbHelper;
import com.ixnelio.android.db.access.GenieConnectDatabase;
import com.ixnelio.android.db.config.AppConfig;
import com.ixnelio.android.db.config.widgets.ScheduleConfig;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.db.datastore.Datastore;
import com.ixnelio.android.net.providers.NetworkPersister;
import com.ixnelio.android.net.updaters.FeedbackFormUpdater;
import com.ixnelio.android.platform.json.GenieJsonArray;
import com.ixnelio.android.services.BaseDataIntentService;
import com.ixnelio.android.services.lss.LiveSyncServiceStaticMethods;
import com.ixnelio.common.db.entityfactory.GenieEntity;
import com.ixnelio.common.net.container.NetworkResultJsonContent;
import com.ixnelio.common.services.dss.DataSyncServiceFields;
import com.ixnelio.common.services.dss.Version;
import com.ixnelio.common.utils.date.TimeFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads event data from the server into SQLite. Each intent is one run, chosen by
 * EXTRA_ACTION_TYPE: the first full load of the active event, a full load of a chosen child
 * event (EXTRA_NAMESPACE) into the secondary database, or (the default) a delta update of the
 * active event.
 * Progress and the result go out as local broadcasts; BROADCAST_CANCEL cancels a run.
 */
public class DataSyncService extends BaseDataIntentService implements DataSyncServiceFields {

    /**
     * Static and volatile so that isRunning and getCurrentActionType see the worker thread's
     * writes from other threads.
     */
    private static volatile boolean sRunning = false;
    private static volatile int sCurrentActionType = ACTION_TYPE_NONE;

    public DataSyncService() {
        super("Genie-Connect-DSS");
    }

    public static boolean isRunning() {
        return sRunning;
    }

    public static int getCurrentActionType() {
        return sCurrentActionType;
    }

    /**
     * Local broadcast BROADCAST_SYNC_UPDATE. Status 0 carries progress counts, 1 only a message
     * (current and max -1).
     */
    public static void sendSyncUpdateBroacast(Context context, int status, int current, int max, String message) {
        // Status, counts and message travel as extras, and LocalBroadcastManager keeps the
        // broadcast inside the app.
        final Intent i = new Intent(BROADCAST_SYNC_UPDATE);
        i.putExtra(EXTRA_SYNC_STATUS, status);
        i.putExtra(EXTRA_SYNC_CURRENT, current);
        i.putExtra(EXTRA_SYNC_MAX, max);
        i.putExtra(EXTRA_SYNC_MESSAGE, message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    /**
     * Fetches the files the config names (the schedule's feedback forms) when they changed.
     */
    public static void performFileUpdates(Context service, GenieConnectDatabase db, AppConfig config) {
        if (config == null || config.getWidgets() == null) {
            return;
        }
        final ScheduleConfig schedule = config.getWidgets().getScheduleCfg();
        if (schedule != null && schedule.getFeedbackZipFileId() != null) {
            // The config's namespace is passed to both the persister and the updater, so the forms
            // land in that namespace's directory.
            final NetworkPersister persister = new NetworkPersister(service, config.getNamespace());
            // The updater's boolean result is ignored; a failed download leaves the previous
            // forms.
            FeedbackFormUpdater.update(service, persister, config.getNamespace(),
                    schedule.getFeedbackZipFileId(), schedule.getFeedbackZipFileMd5());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set when an intent is queued, before onHandleIntent runs, so the service reads as
        // running as soon as it is started; onHandleIntent's finally clears it after each run.
        sRunning = true;
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        sRunning = false;
        sCurrentActionType = ACTION_TYPE_NONE;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or a missing extra means a delta update.
        final int actionType = (intent == null) ? ACTION_TYPE_UPDATE
                : intent.getIntExtra(EXTRA_ACTION_TYPE, ACTION_TYPE_UPDATE);
        sRunning = true;
        sCurrentActionType = actionType;
        Log.info("^ DSS: started, action " + actionType);
        int result;
        try {
            switch (actionType) {
                case ACTION_TYPE_INITIALISE:
                    result = initialise(false);
                    break;
                case ACTION_TYPE_MULTIEVENT_SELECT:
                    final long namespace = intent.getLongExtra(EXTRA_NAMESPACE, -1);
                    AppConfig.fetchConfig(this, Datastore.DATA_INSTANCE_SECONDARY, namespace);
                    // Without the chosen event's config the main event stays active.
                    final AppConfig child = DataStoreSingleton.getInstance(this).getSecondaryConfig(this, true);
                    // The namespace check makes sure the secondary config now held is the one just
                    // requested; on a mismatch the secondary instance is never made active, since
                    // initialise(true) is what switches to it.
                    result = (child == null || child.getNamespace() != namespace) ? STATUS_DOWNLOAD_ERROR : initialise(true);
                    break;
                default:
                    result = update();
                    break;
            }
        } finally {
            // If a run throws, this still clears the flags, but the exception skips the finished
            // broadcast below.
            sRunning = false;
            sCurrentActionType = ACTION_TYPE_NONE;
        }
        Log.info("^ DSS: finished, action " + actionType + ", result " + result);
        // Receivers tell the run kinds apart by EXTRA_ACTION_TYPE and read the status from
        // EXTRA_RESULT.
        final Intent done = new Intent(BROADCAST_SYNC_FINISHED);
        done.putExtra(EXTRA_ACTION_TYPE, actionType);
        done.putExtra(EXTRA_RESULT, result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(done);
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Full load: the newest server version, then every versioned entity and the visitors through
     * DataInitialisationProvider. For a child event the secondary instance is made active first,
     * with the child's config just fetched and loaded, and the primary again if the load fails.
     */
    private int initialise(boolean multiEvent) {
        final Datastore datastore = DataStoreSingleton.getInstance(this);
        if (multiEvent) {
            // The secondary instance must be active before anything below, so that getDB and
            // getConfig resolve to the child event.
            datastore.setActiveDataInstance(this, Datastore.DATA_INSTANCE_SECONDARY, false);
        }
        final JSONArray versions = fetchDataVersions();
        // A failed fetch gives null versions and so a null latest, which is reported as a download
        // error.
        final Version latest = getLatestVersion(versions);
        int status;
        if (latest == null) {
            Log.err("^ DSS: no data version on the server");
            status = STATUS_DOWNLOAD_ERROR;
        } else {
            // Visitors are not versioned, yet the paged download fetches them with the rest.
            final List<GenieEntity> list = new ArrayList<GenieEntity>(Arrays.asList(getVersionedEntities()));
            list.add(GenieEntity.VISITOR);
            // With 10 versioned entities, for example, the array holds 11 and the provider is
            // given 22.
            final GenieEntity[] entities = list.toArray(new GenieEntity[list.size()]);
            final SQLiteDatabase db = datastore.getDB().getWritableDatabase();
            final DataInitialisationProvider provider =
                    new DataInitialisationProvider(this, db, multiEvent, entities.length * 2);
            try {
                status = provider.initialiseDatabase(entities, latest.getName());
            } finally {
                // Unregistered in finally so the provider's receiver is released even when the
                // load throws.
                provider.unRegisterReceiver();
            }
            if (status == STATUS_OK) {
                // versions cannot be null here, because a non-null latest came from it.
                status = storeDataVersions(db, versions);
            }
            if (status == STATUS_OK) {
                // The current version is recorded only once both the entity load and the
                // dataversions succeeded.
                provider.updateCurrentVersion(latest.getName());
                // The feedback-form outcome does not change the returned status.
                performFileUpdates(this, datastore.getDB(), getConfig());
                notifyUpdateSuccess(getNotificationManager());
            }
            // Notification 1338 is cancelled whether or not the load succeeded.
            getNotificationManager().cancel(1338);
        }
        if (multiEvent && status != STATUS_OK) {
            // Covers every failure, the missing-version case included.
            datastore.setActiveDataInstance(this, Datastore.DATA_INSTANCE_PRIMARY, true);
        }
        return status;
    }

    /**
     * Delta update from the current version. With no current version a full load runs instead.
     */
    private int update() {
        final Version current = getCurrentDataVersion();
        // A version name stored without a matching dataversions row yields a null timestamp and
        // also triggers a full load.
        if (current == null || current.getTimestamp() == null) {
            Log.warn("^ DSS: no current data version, loading everything");
            return initialise(false);
        }
        final DeltaUpdateProvider provider = new DeltaUpdateProvider(this, getNotificationManager());
        final int status = provider.performDeltaUpdate(current);
        // The delta provider can ask for a full load instead of returning a final status.
        if (status == DeltaUpdateProvider.STATUS_REINITIALISE) {
            return initialise(false);
        }
        return status;
    }

    /**
     * Every entity that belongs to a data version.
     */
    static GenieEntity[] getVersionedEntities() {
        final List<GenieEntity> list = new ArrayList<GenieEntity>();
        // Order follows GenieEntity.values(), the declaration order.
        for (GenieEntity e : GenieEntity.values()) {
            if (e.isVersioned()) {
                list.add(e);
            }
        }
        return list.toArray(new GenieEntity[list.size()]);
    }

    /**
     * The server's live dataversions, or null on failure.
     */
    JSONArray fetchDataVersions() {
        final NetworkResultJsonContent res = getDownloader().getEntityCollection(GenieEntity.DATAVERSION, true);
        if (!res.isSuccesful() || res.getJsonArray() == null) {
            return null;
        }
        // Assumes the content's array is a GenieJsonArray; any other IJsonArray would throw
        // ClassCastException.
        return ((GenieJsonArray) res.getJsonArray()).getRawArray();
    }

    /**
     * The dataversion with the latest timestamp, or null for none.
     */
    static Version getLatestVersion(JSONArray versions) {
        if (versions == null) {
            return null;
        }
        JSONObject latest = null;
        for (int i = 0; i < versions.length(); i++) {
            final JSONObject v = versions.optJSONObject(i);
            // Timestamps compare as strings, so ordering is lexicographic and "9" beats "10". A
            // missing timestamp counts as "" and loses to any present one; on a tie the earlier
            // entry stays, since only a strictly greater value replaces it. Entries without a name
            // are skipped.
            if (v != null && v.optString("name", null) != null
                    && (latest == null || v.optString("timestamp", "").compareTo(latest.optString("timestamp", "")) > 0)) {
                latest = v;
            }
        }
        // The result's timestamp is null when the chosen entry has none.
        return (latest == null) ? null : new Version(latest.optString("name"), latest.optString("timestamp", null));
    }

    /**
     * Replaces the stored dataversions with the given ones.
     */
    int storeDataVersions(SQLiteDatabase db, JSONArray versions) {
        // setTransactionSuccessful runs only if persisting did not throw, so ending the
        // transaction either keeps all new rows or rolls back to the old dataversions.
        db.beginTransaction();
        try {
            LiveSyncServiceStaticMethods.persistJsonArray(db, this, GenieEntity.DATAVERSION, versions, true);
            db.setTransactionSuccessful();
            return STATUS_OK;
        } catch (Exception e) {
            Log.err("^ DSS: storing dataversions failed", e);
            return STATUS_PERSISTING_ERROR;
        } finally {
            DbHelper.endTransaction(db);
        }
    }

    /**
     * The version stored for the active event, with its timestamp from the dataversions table.
     * Null when none is stored.
     */
    public Version getCurrentDataVersion() {
        // Only the version name is kept in preferences; its timestamp is looked up in the
        // dataversions table stored with the data.
        final String name = PreferenceManager.getDefaultSharedPreferences(this)
                .getString(MultiEventHelper.getCurrentVersionPrefsKey(this), null);
        if (name == null) {
            return null;
        }
        String timestamp = null;
        final Cursor c = DataStoreSingleton.getInstance(this).getDB().getReadableDatabase()
                .rawQuery("SELECT timestamp FROM dataversions WHERE name=?", new String[] {name});
        try {
            if (c.moveToFirst() && !c.isNull(0)) {
                // TimeFormatter turns the SQLite form back into the JSON form.
                timestamp = TimeFormatter.convertFromSqliteToJson(c.getString(0));
            }
        } finally {
            c.close();
        }
        // A name with no matching row, or with a NULL timestamp, yields a Version with a null
        // timestamp.
        return new Version(name, timestamp);
    }

    /**
     * Posts notification 1339 saying the event data was updated.
     */
    public void notifyUpdateSuccess(NotificationManager notificationManager) {
        final Notification.Builder b = UserNotificationManager.newSyncNotificationBuilder(this);
        final Intent i = new Intent(getApplicationContext(), DataUpdateWaitActivity.class);
        final AppConfig config = getConfig();
        // The title is prefixed with the event name when a config is present; auto-cancel removes
        // the notification once tapped, and FLAG_IMMUTABLE keeps the PendingIntent from being
        // altered.
        b.setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(((config == null) ? "" : config.getEventName() + ": ") + getString(R.string.net_data_updated_title))
                .setContentText(getString(R.string.net_data_updated_msg))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_IMMUTABLE));
        // A fixed id means a later success replaces the earlier notification rather than adding
        // another.
        notificationManager.notify(1339, b.build());
    }
}
