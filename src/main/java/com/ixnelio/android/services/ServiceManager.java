/*
 * Static helpers that check whether the live-sync and data-sync services are running, ask them to
 * cancel through local broadcasts, and start the live-sync service with a list of entity names.
 * Running checks read the services' own isRunning flags first and then scan the system's
 * running-service list. The varargs overload converts names into the ArrayList overload, which
 * starts live sync only when it is not already running and data sync is not updating or
 * initialising.
 */
package com.ixnelio.android.services;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.allerio.android.utils.Log;
import com.allerio.android.utils.help.SetUtils;
import com.ixnelio.android.db.access.UdmEntityLists;
import com.ixnelio.android.services.dss.DataSyncService;
import com.ixnelio.android.services.lss.LiveSyncService;

import java.util.ArrayList;
import java.util.Arrays;

public class ServiceManager {

    public static final int
            LIVE_SYNC_RESULT_MESSAGES_UPDATED 			= 1,
            LIVE_SYNC_RESULT_ARTICLES_UPDATED 			= 2,
            LIVE_SYNC_RESULT_APPREFS_UPDATED 			= 3,
            LIVE_SYNC_RESULT_ACTIVITYSTREAM_UPDATED 	= 4;

    /**
     * The in-process flags are checked first, and ActivityManager is queried only when both are
     * false; the scan matches on fully qualified class names.
     */
    public static boolean areAnyDataServicesRunning(Context context) {
        if (LiveSyncService.isRunning() || DataSyncService.isRunning()) {
            return true;
        }

        /* also check the system's list of running services */
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so no entry is cut off by the limit.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (LiveSyncService.class.getName().equals(service.service.getClassName()) ) {
                Log.debug("^ SERVICEHELPER: LSS is running! Asked by "+context);
                return true;
            }
            if (DataSyncService.class.getName().equals(service.service.getClassName())) {
                Log.debug("^ SERVICEHELPER: DSS is running! Asked by "+context);
                return true;
            }
        }

        return false;
    }

    /**
     * Only sends a local broadcast; a receiver must be registered for this action, as
     * DataInitialisationProvider does, or nothing reacts.
     */
    public static void cancelDataSyncService(Context context) {
        Log.warn("^ SERVICEHELPER: Request DSS cancelation.");
        final Intent intent = new Intent();
        intent.setAction("com.allerio.android.BROADCAST_DSS_CANCEL");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void cancelLiveSyncService(Context context) {
        Log.warn("^ SERVICEHELPER: Request LSS cancelation.");
        final Intent intent = new Intent();
        intent.setAction("com.allerio.android.BROADCAST_LSS_CANCEL");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * True only while the data-sync flag is set and its current action is an update or an
     * initialisation; other action types do not block live sync.
     */
    public static boolean isDataSyncServiceUpdating() {
        return DataSyncService.isRunning() && (DataSyncService.getCurrentActionType() == DataSyncService.ACTION_TYPE_UPDATE
        || DataSyncService.getCurrentActionType() == DataSyncService.ACTION_TYPE_INITIALISE);
    }

    public static boolean isLiveSyncServiceRunning(Context context) {
        if (LiveSyncService.isRunning() || isMyServiceRunning(context, LiveSyncService.class)) {
            return true;
        }
        return false;
    }

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.debug("^ SERVICEHELPER: " + serviceClass.getName() + " is running! Asked by " + context);
                return true;
            }
        }
        return false;
    }

    public static void doSyncActivityStreamPosts(Context context) {
    	doSyncLiveData(context, "activitystreamposts");
    }

    public static void doSyncMessages(Context context) {
        doSyncLiveData(context, "messages");
    }

    /**
     * Puts the names under the entities extra and starts LiveSyncService; if either check fails,
     * the request is dropped rather than queued.
     */
    public static void doSyncLiveData(Context context, ArrayList<String> entitiesToSync) {
        if (!isLiveSyncServiceRunning(context) && !isDataSyncServiceUpdating()) {
            Log.debug("^ SERVICEHELPER: Starting sync from: " + context);

            Intent intent = new Intent(context, LiveSyncService.class);
            Bundle b = new Bundle();
            b.putStringArrayList("com.allerio.android.EXTRA_ENTITIES_TO_SYNC", entitiesToSync);
            intent.putExtras(b);

            context.startService(intent);
        }
    }

    /**
     * Unlike the list overload, this starts the service with the given extras without checking
     * whether either sync service is running.
     */
    public static void doSyncLiveData(Context context, Bundle extras) {
        Intent intent = new Intent(context, LiveSyncService.class);
        intent.putExtras(extras);

        context.startService(intent);
    }

    /**
     * A null array does nothing; an empty one still reaches the list overload and can start a sync
     * with no entities.
     */
    public static void doSyncLiveData(Context context, String... entitiesToSync) {
        if (entitiesToSync != null) {
            doSyncLiveData(context, new ArrayList<String>(Arrays.asList(entitiesToSync)));
        }
    }

    public static void doSyncLiveDataFull(Context context, Handler displayHandler) {
        doSyncLiveData(
                context,
                SetUtils.convertStringSetToArray(
                        UdmEntityLists.getUdmSyncableEntities()));
    }

}
