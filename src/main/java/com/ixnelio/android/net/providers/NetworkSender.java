/*
 * Sends data to the server's REST API over OkHttp, using the auth string and namespace that
 * NetworkBase holds from construction. send builds a JSON request to /secure/rest/<path> and
 * returns the reply body only on a 2xx response, and postEntity reduces that to a boolean.
 * postEmailMyEvent instead posts a form, catches network errors itself and reports the outcome in
 * a NetworkResult rather than by throwing.
 */
package com.ixnelio.android.net.providers;

import android.content.Context;

import com.allerio.android.utils.Log;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.common.net.NetConstants;
import com.ixnelio.common.net.container.NetworkResult;
import com.ixnelio.common.net.utils.HttpAction;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.ConnectException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Network provider for requests that send data to the server.
 */
public class NetworkSender extends NetworkBase {

    /**
     * A full path appended straight to the REST server, so it does not go through send, which
     * would put /secure/rest/ in front of it.
     */
    public static final String EMAIL_MY_EVENT_ENDPOINT = "/secure/rest/visitors/rpc/emailmyevent";

    /**
     * Visitor auth and the active event's namespace.
     */
    public NetworkSender(Context context) {
        // The auth string and namespace are read once here, so a sender keeps the visitor and
        // event it was built with even if the login or active event changes later.
        super(context,
              getVisitorAuthString(context),
              DataStoreSingleton.getInstance(context).getConfig(context, false).getNamespace());
    }

    /**
     * Posts a new entity as JSON to /secure/rest/<entityName>. True when the server took it.
     */
    public boolean postEntity(String entityName, JSONObject json) throws IOException {
        // A 2xx reply with an empty body still counts, since send then returns "" rather than
        // null; an IOException reaches the caller.
        return send("POST", entityName, json) != null;
    }

    /**
     * Sends method to /secure/rest/<path> with json as the body (empty if null). The server's reply,
     * or null when it refused.
     */
    public String send(String method, String path, JSONObject json) throws IOException {
        final Request request = new Request.Builder()
                .url(getRestServer(getContext()) + "/secure/rest/" + path)
                .method(method, RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        json == null ? "" : json.toString()))
                .addHeader(NetworkHeaderUtils.HEADER_AUTHORIZATION, getAuthString())
                .addHeader(NetworkHeaderUtils.HEADER_NAMESPACE, String.valueOf(getNamespace()))
                .build();
        final Response response = getOkHttpClient().newCall(request).execute();
        // The body is read before the status check, so the response is consumed on both paths;
        // OkHttp's isSuccessful covers codes 200 to 299.
        final String reply = response.body().string();
        return response.isSuccessful() ? reply : null;
    }

    /**
     * Posts the "email my event" form (application/x-www-form-urlencoded). Null entries are
     * skipped. A logged-in visitor posts with their own auth, anyone else as the anonymous guest.
     */
    public NetworkResult postEmailMyEvent(List<NameValuePair> params, boolean loggedIn) {
        final NetworkResult result = new NetworkResult(HttpAction.POST);
        final FormEncodingBuilder form = new FormEncodingBuilder();
        for (NameValuePair p : params) {
            if (p != null && p.getName() != null) {
                // Entries without a name are dropped, while a null value is sent as an empty
                // field, so ("note", null) becomes note=.
                form.add(p.getName(), (p.getValue() == null) ? "" : p.getValue());
            }
        }
        final String url = getRestServer(getContext()) + EMAIL_MY_EVENT_ENDPOINT;
        final Request request = new Request.Builder()
                .url(url)
                .post(form.build())
                .addHeader(NetworkHeaderUtils.HEADER_AUTHORIZATION,
                           loggedIn ? getAuthString() : NetConstants.REST_AUTHORIZATION_ANON)
                .addHeader(NetworkHeaderUtils.HEADER_NAMESPACE, String.valueOf(getNamespace()))
                .addHeader(NetworkHeaderUtils.HEADER_PLATFORM_VERSION, NetworkHeaderUtils.PLATFORM_VERSION)
                .build();
        // Stays -1 when execute throws, so a result without an HTTP status carries -1.
        int code = -1;
        try {
            final Response response = getOkHttpClient().newCall(request).execute();
            code = response.code();
            // Only the status code is used, so the body is closed unread.
            response.body().close();
            final boolean ok = NetworkUtils.isRequestSuccessful(HttpAction.POST, code);
            result.setIsSuccesful(ok, code, ok ? NetworkResult.EgInternalErrorCode.UNKNOWN
                                               : NetworkResult.EgInternalErrorCode.HTTP_NOT_2xx);
        } catch (ConnectException e) {
            // ConnectException is a subclass of IOException, so this catch must stay above the
            // general one for CONNECTION_EXCEPTION to be reported apart from IO_EXCEPTION.
            Log.err("^ NET: postEmailMyEvent() ConnectException.", e);
            result.setIsSuccesful(false, code, NetworkResult.EgInternalErrorCode.CONNECTION_EXCEPTION);
        } catch (IOException e) {
            Log.err("^ NET: postEmailMyEvent() IOException.", e);
            result.setIsSuccesful(false, code, NetworkResult.EgInternalErrorCode.IO_EXCEPTION);
        }
        return result;
    }
}
