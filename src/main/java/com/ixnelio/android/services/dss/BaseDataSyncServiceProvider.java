/*
 * Shared base for data-sync workers: it holds the owning DataSyncService and a notification
 * manager, and forwards context, config, downloader, persister and string lookups to that service.
 * It also builds the sync progress notification, relays progress broadcasts through
 * DataSyncService, and runs the steps after a delta apply: writing the new version to default
 * shared preferences, refreshing config when needed, updating files and reporting the version to
 * analytics.
 */
package com.ixnelio.android.services.dss;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.allerio.android.R;
import com.allerio.android.activities.others.DataUpdateWaitActivity;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.help.MultiEventHelper;
import com.allerio.android.utils.managers.UserNotificationManager;
import com.ixnelio.android.db.config.AppConfig;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.net.analytics.geniemobile.Analytics;
import com.ixnelio.android.net.container.DeltaReturn;
import com.ixnelio.android.net.providers.NetworkDownloader;
import com.ixnelio.android.net.providers.NetworkPersister;
import com.ixnelio.common.services.dss.DataSyncServiceFields;
import com.ixnelio.common.services.dss.Version;

import java.util.concurrent.TimeUnit;

abstract class BaseDataSyncServiceProvider implements DataSyncServiceFields {

	private final DataSyncService mService;
    /**
     * May be null: DataInitialisationProvider passes null and keeps its own manager, so code using
     * getNotificationManager must not assume a value.
     */
    private final NotificationManager mNotificationManager;
    
    public BaseDataSyncServiceProvider(DataSyncService service,
            NotificationManager notificationManager) {
        mService = service;
        mNotificationManager = notificationManager;
    }

    protected Context getApplicationContext() {
        return mService.getApplicationContext();
    }

    protected AppConfig getConfig() {
        return mService.getConfig();
    }
    
    /**
     * Returns the service itself as a Context, whereas getApplicationContext returns the app-wide
     * context.
     */
    protected Context getContext() {
        return mService;
    }

    public NetworkDownloader getDownloader() {
        return mService.getDownloader();
    }
    
    protected NotificationManager getNotificationManager() {
        return mNotificationManager;
    }
    
    public NetworkPersister getPersister() {
        return mService.getPersister();
    }
    
    /**
     * maxProgressUpdates sets the bar's maximum; the title puts the event name from config before
     * the sync title string, and an intent for DataUpdateWaitActivity is passed along.
     */
    protected Notification getProgressUpdateNotification(int maxProgressUpdates) {
        return UserNotificationManager.createNotificationProgressBar(
                getApplicationContext(),
                new Intent(getApplicationContext(), DataUpdateWaitActivity.class),
                getConfig().getEventName() + ": " + getString(R.string.notify_sync_title),
                getString(R.string.notify_sync_title),
                getString(R.string.notify_sync_msg),
                maxProgressUpdates
        );
    }

    protected String getString(int resId) {
        return mService.getString(resId);
    }

    /**
     * Runs after a delta is applied: records the version, reloads config if needed, updates file
     * references, then fills and removes the progress notification. The notificationManager
     * parameter is used instead of the field, and deltaSaveReturn is not used.
     */
    protected void performPostDeltaApplyJobs(NotificationManager notificationManager, Notification note,
            DeltaReturn deltaSaveReturn, String updatedToVersion, int maxProgressUpdates) {
        // nanoTime is monotonic, so it suits elapsed time; the result is converted to whole
        // seconds, so a run under one second logs 0.
        final long before = System.nanoTime();
        /* set it (version) in prefs */
        updateCurrentVersion(updatedToVersion);

        /* If the remote config has been updated, request an update */
        if (AppConfig.updateRemoteConfig(mService, updatedToVersion)) {
            DataStoreSingleton.getInstance(mService).getConfig(mService, true);
        }

        /* if files were downloaded, update references */
        DataSyncService.performFileUpdates(mService, DataStoreSingleton.getInstance(mService).getDB(), getConfig());

        mService.notifyUpdateSuccess(notificationManager);

        // Sets progress to the maximum and posts it under id 1338, then cancels that same id, so
        // the full bar shows only briefly.
        note.contentView.setProgressBar(R.id.progress, maxProgressUpdates,maxProgressUpdates, false);
        notificationManager.notify(1338, note);

        notificationManager.cancel(1338);

        final long elapsedTime = System.nanoTime() - before;
        Log.info("^ DSS-D: Finished post Delta Jobs. Estimated Time: " + TimeUnit.SECONDS.convert(elapsedTime, TimeUnit.NANOSECONDS));

        // Read back from the service after the prefs write, so analytics gets the version name the
        // service now reports.
        Version current = mService.getCurrentDataVersion();
        Analytics.notifyDataVersionUpdated(mService, current.getName());
    }
    
    protected void sendSyncUpdateBroacast(int syncUpdateStatus, int currentUpdateNo, int max, String message){
        DataSyncService.sendSyncUpdateBroacast(mService, syncUpdateStatus, currentUpdateNo, max, message);
    }
    
    /**
     * Stores the version under a per-event key from MultiEventHelper and clears the pending-update
     * flag and version; apply writes asynchronously, so the log line can run before the write
     * reaches disk.
     */
    public void updateCurrentVersion(String version) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mService);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(MultiEventHelper.getCurrentVersionPrefsKey(mService), version);
        editor.putBoolean("data_update_available", false);
        editor.putString("data_update_version", null);
        editor.apply();
        Log.info("^ DSS: UPDATED TO VERSION "+version);
    }
	
}
