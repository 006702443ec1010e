/*
 * Downloads server data into the local SQLite store for the entity names listed in the start
 * intent, running each step on the intent-handling thread. onHandleIntent first checks that the
 * event has not expired, that there is a network connection, that the current server responds and
 * that the selected server set matches the stored one. It then runs articles, app refs and
 * activity stream posts, in that fixed order, and sends one result broadcast per step. Last, it
 * hands any UDM-syncable names to UdmSyncManager. A local cancel broadcast sets a volatile flag
 * that is checked before each step, and the static isRunning flag lets other code ask whether a
 * run is in progress. Every run that passes the expiry check ends by reloading the UDM and sending
 * a completion broadcast.
 */
package com.ixnelio.android.services.lss;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.allerio.android.AlleRioApplication;
import com.allerio.android.utils.Log;
import com.ixnelio.android.db.DbHelper;
import com.ixnelio.android.db.access.UdmEntityLists;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.db.datastore.Datastore;
import com.ixnelio.android.net.ReachabilityManager;
import com.ixnelio.android.platform.json.GenieJsonArray;
import com.ixnelio.android.prefs.PreferencesManager;
import com.ixnelio.android.services.BaseDataIntentService;
import com.ixnelio.android.utils.string.StringUtils;
import com.ixnelio.common.db.entityfactory.EGEntity;
import com.ixnelio.common.db.entityfactory.EGEntityFactory;
import com.ixnelio.common.db.entityfactory.GenieEntity;
import com.ixnelio.common.net.container.NetworkResultJsonContent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

/**
 * LiveSyncService will attempt to sync the main tables with the server.
 */
public class LiveSyncService extends BaseDataIntentService {

    /**
     * Holds a string ArrayList. The names "articles", "apprefs" and "activitystreamposts" are
     * matched directly, and any name in UdmEntityLists.getUdmSyncableEntities() is also passed to
     * the UDM sync.
     */
    public static final String EXTRA_ENTITIES_TO_SYNC = "com.allerio.android.EXTRA_ENTITIES_TO_SYNC";
    /**
     * Set to true to delete the stored Activity Stream posts before persisting the new ones
     */
    public static final String EXTRA_CLEAR_ACTIVITYSTREAMPOSTS = "EXTRA_CLEAR_ACTIVITYSTREAMPOSTS";
    /**
     * Limit to use for Activity Stream posts JSON request
     */
    public static final String EXTRA_ACTIVITYSTREAMPOSTS_LIMIT = "EXTRA_ACTIVITYSTREAMPOSTS_LIMIT";
    /**
     * Offset value to use for Activity Stream posts JSON request
     */
    public static final String EXTRA_ACTIVITYSTREAMPOSTS_OFFSET = "EXTRA_ACTIVITYSTREAMPOSTS_OFFSET";
    /**
     * Action and extras for the per-step result broadcast built in notifyActivity: the entity name
     * plus a boolean result.
     */
    public static final String LSS_BROADCAST    ="LSS_BROADCAST";
    public static final String LSS_ENTITY_KEY   ="LSS_ENTITY_KEY";
    public static final String LSS_RESULT_KEY   ="LSS_RESULT_KEY";
    
    /**
     * Set true in onStartCommand and onHandleIntent, and cleared at the end of onHandleIntent and
     * in onDestroy.
     */
    private static boolean isRunning = false;

    public LiveSyncService() {
        super("Genie-Connect-LSS");
    }

    /**
     * AppRefs sync. True only when the downloaded app refs were stored.
     */
    private boolean doAppRefsSync() {
        Log.info("^ LSS: starting doAppRefsSync...");
        SQLiteDatabase db = DataStoreSingleton.getInstance(this).getDB(Datastore.DATA_INSTANCE_PRIMARY).getWritableDatabase();

        // Returns false before any network request when another thread holds the database.
        if (DbHelper.isDbLockedByOtherThreads(db)) {
            Log.warn("^ LSS: UpdateAppRefsTask: database locked!");
            return false;
        }

        NetworkResultJsonContent appRefsRes = getDownloader().getEntityCollection(GenieEntity.APPREF, true);
        if (appRefsRes.isSuccesful()) {
            // Assumes the downloader's JSON array is a GenieJsonArray.
            JSONArray appRefs = ((GenieJsonArray) appRefsRes.getJsonArray()).getRawArray();
            if (appRefs != null) {
                db.beginTransaction();
                try {
                    // With deleteOthers set to true, all stored app refs are deleted and replaced
                    // inside this one transaction, which is only marked successful after every row
                    // is persisted.
                    LiveSyncServiceStaticMethods.persistJsonArray(db, this, GenieEntity.APPREF, appRefs, true);
                    db.setTransactionSuccessful();
                    // The finally block still runs after this return, so the transaction is ended
                    // on success too.
                    return true;
                } catch (Exception e) {
                    // Logged and swallowed, so the caller sees a false return.
                    Log.warn("^ LSS: doAppRefsSync() Transaction Error: "+e.getMessage());
                } finally {
                    DbHelper.endTransaction(db);
                }
            } else {
                Log.warn("^ LSS: doAppRefsSync() Transaction Error: JSONArray invalid");
            }
        } else {
            Log.warn("^ LSS: doAppRefsSync() Transaction Error: NetResult invalid");
        }
        // Reached on a network failure, a null array or a caught persistence exception.
        return false;
    }

    /**
     * Network request to update articles since latestUpdate, or all if null
     * @param latestUpdate The date from which to request updated articles
     */
    private void doArticleSync(String latestUpdate) {
        Log.info("^ LSS: starting UpdateArticlesTask...");
        SQLiteDatabase db = DataStoreSingleton.getInstance(this).getDB().getWritableDatabase();

        if (DbHelper.isDbLockedByOtherThreads(db)) {
            Log.warn("^ LSS: UpdateArticlesTask: database locked!");
            return;
        }

        // There is no catch here, unlike doAppRefsSync, so an exception from the delete or the
        // download leaves this method once endTransaction has run.
        db.beginTransaction();
        try {
            // if all articles are requested, delete the stored ones first
            if (latestUpdate == null) {
                EGEntity e = EGEntityFactory.createInstance(GenieEntity.ARTICLE);
                e.doSQLiteDeleteAll(DataStoreSingleton.getInstance(this).getDB().getDatabaseWrapper());
            }
            // The open transaction's db is passed so the downloaded articles are written inside
            // the same transaction as the delete.
            getPersister().downloadEntities(GenieEntity.ARTICLE, null, null, latestUpdate, db, false);
            db.setTransactionSuccessful();
        } finally {
            DbHelper.endTransaction(db);
        }

    }

    /**
     * Volatile because onReceive runs on the main thread, where LocalBroadcastManager delivers,
     * while onHandleIntent reads the flag on its own thread.
     */
    private volatile boolean mUserCancelled = false;
    /**
     * Registered for the BROADCAST_LSS_CANCEL action in onStartCommand.
     */
    private BroadcastReceiver mCancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.warn("^ LSS: Received cancelation request");
            // Read only between sync steps, so a step already running completes. The flag is
            // cleared when a run ends, so a later request runs in full.
            mUserCancelled = true;
        }
    };

    private boolean hasUserCancelled() {
        return mUserCancelled;
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        // Unregistering removes every filter registered for this receiver, including the repeated
        // registrations made by several onStartCommand calls.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCancelReceiver);
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        
        // Returning here skips the isRunning reset and the completion broadcast at the end, so
        // isRunning stays as onStartCommand set it until onDestroy.
        if (getConfig().hasEventExpired()) {
            Log.info("^ LSS: LiveSyncService not started as the event has expired");
            return;
        }
        
        isRunning = true;
        Log.info("^ LSS: LiveSyncService started");

        // Check that the app server set matches the one being used
        final int currentAppServerSet = PreferencesManager.getGlobalPreferences(this).getCurrentServerSet(0);
        final int currentlySelectedServerSet = ReachabilityManager.getInstance().getSelectedServerSet();
        //Sanity check current server
        boolean ready = ReachabilityManager.getInstance().tryCurrentServer();

        //don't attempt to sync with a different config
        boolean correctServerSet;
        if (currentAppServerSet == currentlySelectedServerSet) {
            correctServerSet = true;
        }
        else {
            correctServerSet = false;
        }

        Boolean result = false; //use this to broadcast result
        final boolean hasNetwork = isConnected();
        // On this path no per-step broadcasts are sent, but the UDM reload and the completion
        // broadcast below still run.
        if (!hasNetwork || !ready || !correctServerSet) {
            Log.warn("^ LSS: Aborting as there is no valid connectivity - " + ready + " - " + currentAppServerSet + " / " + currentlySelectedServerSet);
        } else {

            /**
             * List of entities to sync.
             * If the incoming Intent has no extras, nothing is synced.
             */
            List<String> entitiesToSync = null;
            // A set, so a name listed twice in the extras is synced through the UDM only once.
            Set<String> entitiesToSyncViaUdm = new HashSet<String>();

            int activityStreamPostsRequestLimit;
            int activityStreamPostsRequestOffset;
            boolean clearActivityStream;
            Bundle b = intent.getExtras();
            if (b != null) {
                // Null when extras exist but this key is missing, which leads to the abort log
                // further down. With no extras at all, an empty list is used instead, so every
                // step is skipped.
                entitiesToSync = b.getStringArrayList(EXTRA_ENTITIES_TO_SYNC);
                // A missing offset or limit becomes -1 and is passed unchanged to the activity
                // stream request.
                activityStreamPostsRequestOffset = b.getInt(EXTRA_ACTIVITYSTREAMPOSTS_OFFSET, -1);
                activityStreamPostsRequestLimit = b.getInt(EXTRA_ACTIVITYSTREAMPOSTS_LIMIT, -1);
                clearActivityStream = b.getBoolean(EXTRA_CLEAR_ACTIVITYSTREAMPOSTS, false);
            } else {
                entitiesToSync = new ArrayList<String>();
                activityStreamPostsRequestOffset = -1;
                activityStreamPostsRequestLimit = -1;
                clearActivityStream = false;
            }

            if (entitiesToSync != null) {
                Log.debug("^ LSS: Number of things to sync: " + entitiesToSync.size() + " - " + StringUtils.collectionToString(entitiesToSync));

                //Based on the incoming Intent, collect the entities to be synced via UDM.
                for (String entity : entitiesToSync) {
                    if (UdmEntityLists.getUdmSyncableEntities().contains(entity)) {
                        entitiesToSyncViaUdm.add(entity);
                    }
                }
                Log.debug("^ LSS: Entities to sync via UDM: " + entitiesToSyncViaUdm.size() + " - "+ 
                            StringUtils.collectionToString(entitiesToSyncViaUdm));

                
                //Sync each individual entity.
                
                /*
                 * Sync articles.
                 */
                if (entitiesToSync.contains("articles")) {
                    // Cancellation is checked before each step. For example, with
                    // ["articles","apprefs"] and a cancel arriving during the article download,
                    // articles finish and broadcast true, then apprefs is skipped and broadcasts
                    // false.
                    if (!hasUserCancelled()) {
                        doArticleSync(null);
                        // Set true once doArticleSync returns, since that method reports no
                        // outcome.
                        result = true;
                    }
                    else {
                        Log.warn("^ LSS: Service run has been canceled - skipping ARTICLES");
                    }
                    // Sent whether the step ran or was skipped, so a listener receives one result
                    // for each requested entity.
                    notifyActivity(result, "articles");
                }
                /*
                 * Sync appRefs.
                 */
                if (entitiesToSync.contains("apprefs")) {
                    // Reset so that a true left over from the articles step is not reported for
                    // app refs.
                    result = false;
                    if (!hasUserCancelled()) {
                        // doAppRefsSync logs network, parse and database errors and returns false.
                        result = doAppRefsSync();
                    }
                    else {
                        Log.warn("^ LSS: Service run has been canceled - skipping APPREFS");
                    }
                    notifyActivity(result, "apprefs");
                }
                
                /*
                 * Sync activity stream posts.
                 */
                if (entitiesToSync.contains("activitystreamposts")) {
                    result = false;
                    if (!hasUserCancelled()) {
                        // doActivityStreamPostSync logs its own network, parse and database
                        // failures, and its returned array is ignored here, so the result is true
                        // whenever this step runs.
                        LiveSyncServiceStaticMethods.doActivityStreamPostSync(
                                                                     LiveSyncService.this, 
                                                                     getDownloader(), 
                                                                     activityStreamPostsRequestLimit, 
                                                                     activityStreamPostsRequestOffset, 
                                                                     clearActivityStream);
                        result = true;
                    }
                    else {
                        Log.warn("^ LSS: Service run has been canceled - skipping ACTIVITYSTREAM");
                    }
                    notifyActivity(result, "activitystreamposts");
                }
                
                // The UDM sync runs after the three direct steps and sends no result broadcast of
                // its own.
                if (!hasUserCancelled()) {
                    //The service may have received intent to sync favourites.
                    if (entitiesToSyncViaUdm.size() > 0) {
                        new UdmSyncManager(this).sync(entitiesToSyncViaUdm);
                    }
                }
                else {
                    Log.warn("^ LSS: Service run has been canceled - skipping FAVOURITES");
                }                
            } else {
                Log.warn("^ LSS: Aborting as the list of syncable entities was null!");
            }
        }

        // Runs on every path past the expiry check, including aborts and cancelled runs.
        DataStoreSingleton.getInstance(this).getDB().getUdm().reload();
        // isRunning is cleared before the completion broadcast is sent, so a listener that calls
        // isRunning() when the broadcast arrives sees false.
        isRunning = false;
        mUserCancelled = false;
        // Listeners must register for this action with LocalBroadcastManager to learn that a run
        // has ended.
        Intent i = new Intent("com.allerio.android.LIVE_SYNC_COMPLETED");
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);

        Log.info("^ LSS: LiveSyncService done");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set here so isRunning() reports true as soon as a start is requested, before the queued
        // intent is handled.
        isRunning = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.allerio.android.BROADCAST_LSS_CANCEL");
        // Registered before the intent is passed on, so a cancel sent before the run begins still
        // sets the flag, and every step is then skipped.
        LocalBroadcastManager.getInstance(this).registerReceiver(mCancelReceiver, filter);
        return super.onStartCommand(intent,flags,startId);
    }

    public static boolean isRunning() {
        return isRunning;
    }
    /**
     * Broadcast an event indicating the status of entity sync
     * @param value the result to broadcast. False if exception or error, true if succesful.
     */
    private static void notifyActivity(boolean value, String entity) {
        final Intent i = new Intent(LSS_BROADCAST);
        i.putExtra(LSS_ENTITY_KEY, entity);
        i.putExtra(LSS_RESULT_KEY, value);
        // Uses the application context because this static method holds no reference to the
        // service.
        LocalBroadcastManager.getInstance(AlleRioApplication.getAppContext()).sendBroadcast(i);
    }


}
