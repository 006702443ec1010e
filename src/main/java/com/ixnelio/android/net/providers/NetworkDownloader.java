package com.ixnelio.android.net.providers;

import android.content.Context;

import com.allerio.android.utils.Log;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.platform.json.GenieJsonArray;
import com.ixnelio.common.db.entityfactory.GenieEntity;
import com.ixnelio.common.net.container.NetworkResult;
import com.ixnelio.common.net.container.NetworkResultJsonContent;
import com.ixnelio.common.net.utils.HttpAction;
import com.squareup.okhttp.OkUrlFactory;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Network provider that downloads an entity collection, or the event's config, into memory,
 * without persisting it.
 */
public class NetworkDownloader extends NetworkBase {

    /**
     * Visitor auth and the active event's namespace.
     */
    public NetworkDownloader(Context context) {
        super(context,
              getVisitorAuthString(context),
              DataStoreSingleton.getInstance(context).getConfig(context, false).getNamespace());
    }

    /**
     * Visitor auth and the given event's namespace.
     */
    public NetworkDownloader(Context context, long namespace) {
        super(context, getVisitorAuthString(context), namespace);
    }

    public NetworkResultJsonContent getEntityCollection(GenieEntity entity, boolean full) {
        return getEntityCollection(entity, full, false, -1, -1);
    }

    /**
     * One GET of /secure/rest/&lt;entity&gt;, read whole as a JSON array.
     *
     * @param full        ask for full records (_full).
     * @param newestFirst sort by timestamp, newest first.
     * @param limit       page size, or -1 to leave it out.
     * @param offset      first record, or -1 to leave it out.
     */
    public NetworkResultJsonContent getEntityCollection(GenieEntity entity, boolean full,
            boolean newestFirst, int limit, int offset) {
        final NetworkResultJsonContent result = new NetworkResultJsonContent(HttpAction.GET);
        final String params = getUrlParams(full,
                (offset < 0) ? null : offset,
                (limit < 0) ? null : limit,
                null,
                newestFirst ? "-timestamp" : null,
                null);
        final String url = getRestServer(getContext()) + "/secure/rest/" + entity.getEntityName() + params;
        int code = -1;
        try {
            final HttpURLConnection conn = new OkUrlFactory(getOkHttpClient()).open(NetworkUtils.getUrl(url));
            getNetworkHeaderUtils().addRequestHeaders(conn, null);
            conn.connect();
            code = conn.getResponseCode();
            if (NetworkUtils.isRequestSuccessful(conn, code)) {
                result.setJsonArray(GenieJsonArray.fromRaw(new JSONArray(getResponseBodyAsString(conn))));
                result.setIsSuccesful(true, code, NetworkResult.EgInternalErrorCode.UNKNOWN);
            } else {
                Log.warn("^ NET: HTTP code " + code + " for " + url);
                result.setIsSuccesful(false, code, NetworkResult.EgInternalErrorCode.HTTP_NOT_2xx);
            }
        } catch (ConnectException e) {
            Log.err("^ NET: getEntityCollection() " + url + " ConnectException.", e);
            result.setIsSuccesful(false, code, NetworkResult.EgInternalErrorCode.CONNECTION_EXCEPTION);
        } catch (IOException e) {
            Log.err("^ NET: getEntityCollection() " + url + " IOException.", e);
            result.setIsSuccesful(false, code, NetworkResult.EgInternalErrorCode.IO_EXCEPTION);
        } catch (JSONException e) {
            Log.err("^ NET: getEntityCollection() " + url + " JSONException.", e);
            result.setIsSuccesful(false, code, NetworkResult.EgInternalErrorCode.JSON_EXCEPTION);
        }
        return result;
    }

    /**
     * One GET of /secure/config: the event's config text, or null when it cannot be had.
     */
    public String getConfigJSON() {
        final String url = getRestServer(getContext()) + "/secure/config";
        try {
            final HttpURLConnection conn = new OkUrlFactory(getOkHttpClient()).open(NetworkUtils.getUrl(url));
            getNetworkHeaderUtils().addRequestHeaders(conn, null);
            final int code = conn.getResponseCode();
            if (NetworkUtils.isRequestSuccessful(conn, code)) {
                return getResponseBodyAsString(conn);
            }
            Log.warn("^ NET: HTTP code " + code + " for " + url);
        } catch (IOException e) {
            Log.err("^ NET: getConfigJSON() " + url + " IOException.", e);
        }
        return null;
    }
}
