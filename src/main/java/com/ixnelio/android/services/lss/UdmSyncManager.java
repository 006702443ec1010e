package com.ixnelio.android.services.lss;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixnelio.android.db.DbHelper;
import com.ixnelio.android.db.access.Udm;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.net.providers.NetworkDownloader;
import com.ixnelio.android.platform.json.GenieJsonArray;
import com.ixnelio.android.security.VisitorLoginManager;
import com.ixnelio.common.db.entityfactory.GenieEntity;
import com.ixnelio.common.net.container.NetworkResultJsonContent;
import com.allerio.android.utils.Log;

import org.json.JSONArray;

import java.util.Set;

/**
 * Brings the user data (favourites, agenda items, notes, meetings, messages) of the logged in
 * visitor down from the server into the active database. The server copy replaces the rows that
 * came from the server; rows made on the device (negative ids) are kept. Changes made on the device
 * are sent first (Udm), and a row the server took has its id, so none is brought back or doubled.
 */
public class UdmSyncManager {

    private final Context mContext;

    public UdmSyncManager(final Context context) {
        mContext = context;
    }

    public void sync(final Set<String> entityNames) {
        if (!VisitorLoginManager.isVisitorAuthenticated(mContext)) {
            Log.info("^ UDM: no visitor logged in, nothing to sync");
            return;
        }
        Udm.awaitSent();
        final NetworkDownloader downloader = new NetworkDownloader(mContext);
        for (final String name : entityNames) {
            final GenieEntity entity = GenieEntity.fromString(name);
            if (entity == null) {
                continue;
            }
            final NetworkResultJsonContent result = downloader.getEntityCollection(entity, true);
            if (!result.isSuccesful() || result.getJsonArray() == null) {
                Log.warn("^ UDM: download of " + name + " failed");
                continue;
            }
            final JSONArray array = ((GenieJsonArray) result.getJsonArray()).getRawArray();
            final SQLiteDatabase db = DataStoreSingleton.getInstance(mContext).getDB().getWritableDatabase();
            if (array == null || DbHelper.isDbLockedByOtherThreads(db)) {
                Log.warn("^ UDM: " + name + " not persisted");
                continue;
            }
            db.beginTransaction();
            try {
                db.delete(name, "id >= 0", null);
                LiveSyncServiceStaticMethods.persistJsonArray(db, mContext, entity, array, false);
                db.setTransactionSuccessful();
                Log.info("^ UDM: " + array.length() + " " + name + " synced");
            } catch (final Exception e) {
                Log.err("^ UDM: persisting " + name + " failed", e);
            } finally {
                DbHelper.endTransaction(db);
            }
        }
    }
}
