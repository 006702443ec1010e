/*
 * Runs one delta update for the active event and reports the outcome as a status code.
 * performDeltaUpdate registers a local cancel receiver that only sets mCancelled, hands off to
 * doUpdate, and afterwards unregisters the receiver and removes the progress notification however
 * doUpdate ends. doUpdate downloads the deltas, checks for cancellation once, then picks by parser
 * version between a full-load status, applyLive and applyFiles. Both apply paths post the same
 * progress notification, write inside one transaction on the shared writable database, check
 * mCancelled before each step, and call performPostDeltaApplyJobs only on success.
 */
package com.ixnelio.android.services.dss;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;

import com.allerio.android.utils.Log;
import com.ixnelio.android.db.DbHelper;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.net.container.DeltaReturn;
import com.ixnelio.android.net.providers.DeltaUtils;
import com.ixnelio.android.net.providers.NetworkPersister;
import com.ixnelio.android.platform.DatabaseWrapper;
import com.ixnelio.android.platform.json.GenieJsonObject;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGEntityFactory;
import com.ixnelio.common.db.entityfactory.GenieEntity;
import com.ixnelio.common.net.container.NetworkResult;
import com.ixnelio.common.services.dss.Version;
import com.ixnelio.common.utils.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Brings the active event from its current data version to the newest one. The deltas are
 * downloaded by NetworkPersister.downloadDeltasSince; then, by the parser DeltaUtils chose, the
 * delta files are applied (format in DeltaUtils), or the records changed and deleted since the
 * current version are fetched live, or (-555) a full load is asked for.
 */
class DeltaUpdateProvider extends BaseDataSyncServiceProvider {

    /** Returned when the deltas must not be parsed and a full load should run instead. */
    static final int STATUS_REINITIALISE = 9;

    /**
     * Used by applyLive to fetch and store the data version list.
     */
    private final DataSyncService mService;
    /**
     * Set by mCancelReceiver and read between steps of the update; volatile so the write from
     * onReceive is seen by the thread running the loops. A step already started still runs to its
     * end.
     */
    private volatile boolean mCancelled = false;

    private final BroadcastReceiver mCancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.warn("^ DSS-D: Received cancelation request");
            mCancelled = true;
        }
    };

    public DeltaUpdateProvider(DataSyncService service, NotificationManager notificationManager) {
        super(service, notificationManager);
        mService = service;
    }

    /**
     * Returns STATUS_OK, STATUS_NOTHING_TO_DO, STATUS_CANCELLED, STATUS_DOWNLOAD_ERROR,
     * STATUS_PERSISTING_ERROR or STATUS_REINITIALISE.
     */
    public int performDeltaUpdate(Version current) {
        // Registered before any work, so a cancel sent during the download is already caught by
        // the check that follows it.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mCancelReceiver,
                new IntentFilter(BROADCAST_CANCEL));
        try {
            return doUpdate(current);
        } finally {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mCancelReceiver);
            // Same id under which applyFiles and applyLive post their progress notification, so it
            // is removed on every return, including errors, cancellation and exceptions.
            getNotificationManager().cancel(1338);
        }
    }

    private int doUpdate(Version current) {
        Log.info("^ DSS-D: updating from " + current);
        final NetworkPersister persister = getPersister();
        // Deltas since the current version's timestamp; a null result is treated as a failed
        // download.
        final DeltaReturn deltas = persister.downloadDeltasSince(current.getTimestamp());
        if (deltas == null) {
            return STATUS_DOWNLOAD_ERROR;
        }
        // Checked once after the download, which may be long, so no parsing starts if a cancel
        // arrived meanwhile.
        if (mCancelled) {
            return STATUS_CANCELLED;
        }
        final int parser = deltas.getDeltaParserVersion();
        // The chosen parser says these deltas must not be parsed, so nothing is written and the
        // caller gets STATUS_REINITIALISE.
        if (parser == DeltaUtils.SHOULD_NOT_PARSE) {
            return STATUS_REINITIALISE;
        }
        // The live path ignores the delta file list and fetches changed records per entity
        // instead.
        if (parser == DeltaUtils.LIVE_PARSER) {
            return applyLive(persister, current, deltas);
        }
        final List<Pair<String, Integer>> files = deltas.getDeltas();
        if (files == null) {
            return STATUS_DOWNLOAD_ERROR;
        }
        // The latest version name is required because applyFiles hands it to
        // performPostDeltaApplyJobs; without it nothing is applied.
        if (files.isEmpty() || deltas.getLatestVersionName() == null) {
            Log.info("^ DSS-D: already up to date");
            return STATUS_NOTHING_TO_DO;
        }
        return applyFiles(persister, files, deltas);
    }

    /**
     * Applies every delta file, oldest first, in one transaction.
     */
    private int applyFiles(NetworkPersister persister, List<Pair<String, Integer>> files, DeltaReturn deltas) {
        // One progress step per delta file; the same notification object is later passed to
        // performPostDeltaApplyJobs.
        final int max = files.size();
        final Notification note = getProgressUpdateNotification(max);
        getNotificationManager().notify(1338, note);
        final String dir = DeltaUtils.getFullDeltasDirectory(getContext(), persister.getNamespace());
        // The wrapper wraps this same database, so every entity write in applyDeltaFile falls
        // inside the transaction begun below and the set of files commits together or not at all.
        final SQLiteDatabase db = DataStoreSingleton.getInstance(getContext()).getDB().getWritableDatabase();
        final DatabaseWrapper wrapper = new DatabaseWrapper(db);
        db.beginTransaction();
        try {
            for (int i = 0; i < max; i++) {
                if (mCancelled) {
                    // Returning here skips setTransactionSuccessful, so none of the files applied
                    // so far is committed, and the deltas directory is kept.
                    return STATUS_CANCELLED;
                }
                final String fileName = files.get(i).first;
                // The version name is the text after the "%%%" marker, e.g. "0%%%v42" gives "v42";
                // a name without the marker has indexOf -1, so the substring starts at index 2.
                final String version = fileName.substring(fileName.indexOf("%%%") + 3);
                sendSyncUpdateBroacast(SYNC_UPDATE_PROGRESS, i, max, "Applying update " + version);
                applyDeltaFile(wrapper, new JSONObject(readFile(new File(dir + fileName))), version);
            }
            db.setTransactionSuccessful();
        } catch (IOException e) {
            Log.err("^ DSS-D: reading delta failed", e);
            return STATUS_PERSISTING_ERROR;
        } catch (JSONException e) {
            Log.err("^ DSS-D: delta is not valid JSON", e);
            return STATUS_PERSISTING_ERROR;
        } finally {
            // Ends the transaction on every path; it commits only when setTransactionSuccessful
            // was reached.
            DbHelper.endTransaction(db);
        }
        // Cleared only after a full commit, so after a cancel or error the downloaded files stay
        // in the directory.
        DeltaUtils.clearDeltasDirectory(getContext(), persister.getNamespace());
        performPostDeltaApplyJobs(getNotificationManager(), note, deltas, deltas.getLatestVersionName(), max);
        return STATUS_OK;
    }

    private static String readFile(File f) throws IOException {
        InputStream in = null;
        try {
            in = StreamUtils.getDecompressedStream(new FileInputStream(f));
            return StreamUtils.convertStreamToString(in, "UTF-8");
        } finally {
            StreamUtils.close(in);
        }
    }

    /**
     * Format 1: {"updates": {entity: [objects]}, "deletes": {entity: [keys]}}.
     */
    private static void applyDeltaFile(DatabaseWrapper wrapper, JSONObject delta, String version) throws JSONException {
        // Updates are applied before deletes, so a key that appears in both parts of one file ends
        // up deleted.
        final JSONObject updates = delta.optJSONObject("updates");
        if (updates != null) {
            final Iterator<String> names = updates.keys();
            while (names.hasNext()) {
                final String name = names.next();
                final GenieEntity type = GenieEntity.fromString(name);
                // getJSONArray throws JSONException when an entity's value is not an array, which
                // stops the whole run in applyFiles.
                final JSONArray items = updates.getJSONArray(name);
                for (int i = 0; i < items.length(); i++) {
                    final EGEntity e = EGEntityFactory.createInstance(type, GenieJsonObject.fromRaw(items.getJSONObject(i)));
                    e.doSQLiteUpdates(wrapper, version);
                }
            }
        }
        final JSONObject deletes = delta.optJSONObject("deletes");
        if (deletes != null) {
            final Iterator<String> names = deletes.keys();
            while (names.hasNext()) {
                final String name = names.next();
                final GenieEntity type = GenieEntity.fromString(name);
                final JSONArray keys = deletes.getJSONArray(name);
                for (int i = 0; i < keys.length(); i++) {
                    // A delete needs only the key, so a one-field object {"key": k} is built and
                    // the factory's entity for it removes its rows.
                    final JSONObject key = new JSONObject().put("key", keys.getString(i));
                    EGEntityFactory.createInstance(type, GenieJsonObject.fromRaw(key)).doSQLiteDeletes(wrapper);
                }
            }
        }
    }

    /**
     * Live parser: for each versioned entity, the records modified since the current version and
     * the deletions logged since then, tagged with the newest version.
     */
    private int applyLive(NetworkPersister persister, Version current, DeltaReturn deltas) {
        // The target version comes from the service's version list, not from the delta download; a
        // null latest version counts as a download error.
        final JSONArray versions = mService.fetchDataVersions();
        final Version latest = DataSyncService.getLatestVersion(versions);
        if (latest == null) {
            return STATUS_DOWNLOAD_ERROR;
        }
        // Versions are compared by name only; the same name as the current one means nothing to
        // do.
        if (latest.getName().equals(current.getName())) {
            Log.info("^ DSS-D: already up to date");
            return STATUS_NOTHING_TO_DO;
        }
        final GenieEntity[] entities = DataSyncService.getVersionedEntities();
        final int max = entities.length;
        final Notification note = getProgressUpdateNotification(max);
        getNotificationManager().notify(1338, note);
        // Every entity is downloaded into this same database inside one transaction, so a failure
        // or cancel for any entity discards the entities written before it.
        final SQLiteDatabase db = DataStoreSingleton.getInstance(getContext()).getDB().getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < max; i++) {
                if (mCancelled) {
                    return STATUS_CANCELLED;
                }
                sendSyncUpdateBroacast(SYNC_UPDATE_PROGRESS, i, max, "Updating " + entities[i].getEntityName());
                final NetworkResult res = persister.downloadEntities(entities[i], null, latest.getName(),
                        current.getTimestamp(), db, false);
                // An unsuccessful download returns before the transaction is marked, so none of
                // this run's entities are committed.
                if (!res.isSuccesful()) {
                    return STATUS_DOWNLOAD_ERROR;
                }
                // Deletions logged since the same timestamp are written into the same transaction.
                persister.downloadLiveDeletes(entities[i], current.getTimestamp(), db);
            }
            db.setTransactionSuccessful();
        } finally {
            DbHelper.endTransaction(db);
        }
        // The version list is stored only after the entity transaction has ended; a non-OK result
        // gives STATUS_PERSISTING_ERROR and skips the post-apply jobs.
        if (mService.storeDataVersions(db, versions) != STATUS_OK) {
            return STATUS_PERSISTING_ERROR;
        }
        // Unlike applyFiles, the version name passed on here comes from the service's list.
        performPostDeltaApplyJobs(getNotificationManager(), note, deltas, latest.getName(), max);
        return STATUS_OK;
    }
}
