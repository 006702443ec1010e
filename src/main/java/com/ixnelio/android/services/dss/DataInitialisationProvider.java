/*
 * Drives a first-time database fill for the data-sync service by wrapping the SQLite database in a
 * DataInitialisationOperation and relaying its callbacks to the user. Progress for each entity
 * goes out as a local broadcast and as an update to a progress notification under id 1338. A local
 * receiver for the data-sync cancel action, registered in the constructor, marks the operation
 * cancelled; callers must call unRegisterReceiver when done so it is removed.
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

import com.allerio.android.R;
import com.allerio.android.activities.others.DataUpdateWaitActivity;
import com.allerio.android.utils.managers.UserNotificationManager;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.db.datastore.Datastore;
import com.ixnelio.android.platform.DatabaseWrapper;
import com.ixnelio.common.db.entityfactory.GenieEntity;
import com.ixnelio.common.platform.INotificationHandler;
import com.ixnelio.common.services.dss.DataInitialisationOperation;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

class DataInitialisationProvider extends BaseDataSyncServiceProvider  {

    /**
     * Fires on the same action that ServiceManager.cancelDataSyncService broadcasts; it only flags
     * the operation, which has to notice the flag itself.
     */
    private final BroadcastReceiver mCancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mOperation.setCancelled();
        }
    };

    private final static String CACHE_DIR_NAME = "data_init";
    private final AtomicInteger mStatus = new AtomicInteger(STATUS_OK);
    private final DataInitialisationOperation mOperation;
    private final NotificationManager mNotifyManager;
    private final Notification mNote;

    public DataInitialisationProvider(final DataSyncService service,
            final SQLiteDatabase database, boolean isMultievent, int maxProgressUpdates) {
        // Passes null as the base notification manager; this class posts through mNotifyManager,
        // taken from the system service, instead.
        super(service, null);
        // getDir creates the private data_init directory if needed, and it becomes the operation's
        // base directory.
        File baseDir = getContext().getDir(CACHE_DIR_NAME, Context.MODE_PRIVATE);
        mOperation = new DataInitialisationOperation(new DatabaseWrapper(database),
                new NotificationHandler(), isMultievent, false, maxProgressUpdates, baseDir);
        mNotifyManager = (NotificationManager)getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        mNote = UserNotificationManager.createNotificationProgressBar(
                getApplicationContext(),
                new Intent(getApplicationContext(), DataUpdateWaitActivity.class),
                getConfig().getEventName() + ": " + getString(R.string.initialising_data),
                getString(R.string.notify_sync_title),
                getString(R.string.notify_sync_msg),
                maxProgressUpdates);
        // Registered last, after mOperation is assigned, so a cancel that arrives at once finds a
        // non-null operation.
        registerReceiver();
    }

    /**
     * Delegates to the operation and returns its int result unchanged.
     */
    public int initialiseDatabase(GenieEntity[] dssSyncEntityArray, String newVer) {
        return mOperation.initialiseDatabase(dssSyncEntityArray, newVer);
    }

    private void registerReceiver() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.allerio.android.BROADCAST_DSS_CANCEL");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mCancelReceiver, intentFilter);
    }

    public void unRegisterReceiver() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mCancelReceiver);
    }

    private class NotificationHandler implements INotificationHandler {

        /**
         * Clears the notifications under ids 1337, 1338 and 1339, then, for a multi-event
         * selection, switches the datastore back to the primary data instance.
         */
        @Override
        public void notifyCancelled() {
            mNotifyManager.cancel(1337);
            mNotifyManager.cancel(1338);
            mNotifyManager.cancel(1339);
            
            if (mOperation.isMultiEventSelect()) {
                DataStoreSingleton.getInstance(getContext()).setActiveDataInstance(getContext(), Datastore.DATA_INSTANCE_PRIMARY, true);
            }
        }

        @Override
        public void notifyEntityAction(DataInitialisationOperation.Action action, String entityName, int entityNum, int maxProgressUpdates) {
            String message = entityName;
            // Actions other than COMMIT and DOWNLOAD keep the bare entity name as the message.
            switch (action) {
                case COMMIT:
                    message = "Commiting " + entityName;
                    break;
                case DOWNLOAD:
                    message = "Downloading " + entityName;
                    break;
            }
            sendSyncUpdateBroacast(SYNC_UPDATE_PROGRESS, entityNum, maxProgressUpdates, message);
            // The notification's progress bar mirrors entityNum, as the broadcast does.
            mNote.contentView.setProgressBar(R.id.progress, maxProgressUpdates, entityNum, false);
            mNotifyManager.notify(1338, mNote);
        }
        
        @Override
        public void sendSyncUpdateBroacast(int syncUpdateStatus, int currentUpdateNo, int max, String message){
            DataSyncService.sendSyncUpdateBroacast(getContext(), syncUpdateStatus, currentUpdateNo, max, message);
        }
        
    }
}
