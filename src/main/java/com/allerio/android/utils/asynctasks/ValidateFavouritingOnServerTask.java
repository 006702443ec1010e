/*
 * Builds the rpc URL from the action, POSTs an empty body with the app's request headers, and
 * turns the HTTP status into a FavouritingOnServerResult. Only a 2xx status counts as success; a
 * missing URL or an IOException gives an unsuccessful result. onPostExecute shows a failure toast
 * on the activity for any unsuccessful or null result.
 */
package com.allerio.android.utils.asynctasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.allerio.android.R;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.managers.UserNotificationManager;
import com.ixnelio.android.db.access.Udm;
import com.ixnelio.android.net.providers.NetworkBase;
import com.ixnelio.android.net.providers.NetworkHeaderUtils;
import com.ixnelio.android.net.providers.NetworkUtils;
import com.ixnelio.common.db.entityfactory.GenieEntity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the server to add or remove a favourite before it is committed locally:
 * POST {server}/secure/rest/{entity}/{id}/rpc/addtofavourites|removefromfavourites. The caller
 * commits only when the result is successful; on failure the user is told and nothing changes.
 */
public class ValidateFavouritingOnServerTask extends AsyncTask<Void, Void, ValidateFavouritingOnServerTask.FavouritingOnServerResult> {

    /**
     * Carries the server's answer from doInBackground to onPostExecute and to callers that read
     * the result.
     */
    public static class FavouritingOnServerResult {
        private final boolean mSuccessful;

        public FavouritingOnServerResult(final boolean successful) {
            mSuccessful = successful;
        }

        public boolean isSuccessful() {
            return mSuccessful;
        }
    }

    private final Activity mActivity;
    private final Context mContext;
    private final GenieEntity mEntity;
    private final long mEntityId;
    private final Udm.FavouriteAction mAction;

    public ValidateFavouritingOnServerTask(final Activity activity, final GenieEntity entity, final long entityId, final Udm.FavouriteAction action) {
        mActivity = activity;
        // The application context is used for the network settings in the background, and the
        // activity is kept only to show the toast.
        mContext = activity.getApplicationContext();
        mEntity = entity;
        mEntityId = entityId;
        mAction = action;
    }

    @Override
    protected FavouritingOnServerResult doInBackground(final Void... params) {
        // Any action other than ADD, including null, is sent as removal.
        final String rpc = (mAction == Udm.FavouriteAction.ADD) ? "addtofavourites" : "removefromfavourites";
        final URL url = NetworkUtils.getUrl(NetworkBase.getRestServer(mContext) + "/secure/rest/"
                + mEntity.getEntityName() + "/" + mEntityId + "/rpc/" + rpc);
        // When getUrl gives no URL, no request is sent and the result is a failure.
        if (url == null) {
            return new FavouritingOnServerResult(false);
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            // Connect and read timeouts are 15 seconds each.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Headers must be set before the connection opens, because URLConnection rejects
            // request properties once it is connected.
            new NetworkHeaderUtils(mContext).addRequestHeaders(conn, null);
            conn.setDoOutput(true);
            // A fixed length of zero, followed by opening and closing the output stream, sends an
            // empty POST body; getResponseCode then reads the status.
            conn.setFixedLengthStreamingMode(0);
            conn.getOutputStream().close();
            final int code = conn.getResponseCode();
            Log.debug("^ FAVOURITE: server says " + code + " to " + rpc + " " + mEntity + " " + mEntityId);
            // For example, 204 gives success, while 302 or 401 gives failure.
            return new FavouritingOnServerResult(code >= 200 && code < 300);
        } catch (final IOException e) {
            Log.warn("^ FAVOURITE: server validation failed: " + e.getMessage());
            return new FavouritingOnServerResult(false);
        } finally {
            if (conn != null) {
                // Runs on every path once a connection object exists, including after an
                // IOException.
                conn.disconnect();
            }
        }
    }

    /**
     * Tells the user when the server refused or could not be reached.
     */
    @Override
    protected void onPostExecute(final FavouritingOnServerResult result) {
        // A null result is treated as a failure too.
        if (result == null || !result.isSuccessful()) {
            UserNotificationManager.showToast(mActivity, R.string.utils_favourite_failed, UserNotificationManager.ToastType.FAILURE);
        }
    }
}
