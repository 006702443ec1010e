/*
 * Handles the visitor's login. login sends the credentials' auth string and the active event's
 * namespace to the server's visitor auth endpoint and, on HTTP 200, stores username, password and
 * the raw visitor JSON in the visitor_login preferences file. getVisitorCredentials rebuilds the
 * login from that file, and isVisitorAuthenticated, getVisitorRecord and the favourite check all
 * go through it. logout empties the file.
 */
package com.ixnelio.android.security;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.allerio.android.activities.base.GenieActivityStaticMethods;
import com.allerio.android.activities.others.LoginActivity;
import com.allerio.android.utils.Log;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.net.ReachabilityManager;
import com.ixnelio.android.net.container.LoginCredentials;
import com.ixnelio.android.net.container.gson.entities.VisitorGsonModel;
import com.ixnelio.android.net.providers.NetworkHeaderUtils;
import com.ixnelio.common.db.entityfactory.GenieEntity;
import com.ixnelio.common.net.NetConstants;
import com.ixnelio.common.net.providers.CommonNetworkBase;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Logs the visitor in against the server (visitors/rpc/whoami) and keeps the accepted login and
 * the visitor record in private preferences.
 */
public class VisitorLoginManager {

    private static final String PREFS_NAME = "visitor_login";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_VISITOR = "visitor";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Depends only on username and password being stored; an unreadable visitor record still
     * counts as logged in.
     */
    public static boolean isVisitorAuthenticated(Context context) {
        return getVisitorCredentials(context) != null;
    }

    /**
     * The stored login, or null when the visitor is not logged in.
     */
    public static LoginCredentials getVisitorCredentials(Context context) {
        final SharedPreferences prefs = getPrefs(context);
        final String username = prefs.getString(KEY_USERNAME, null);
        final String password = prefs.getString(KEY_PASSWORD, null);
        if (username == null || password == null) {
            return null;
        }
        VisitorGsonModel visitor = null;
        final String json = prefs.getString(KEY_VISITOR, null);
        if (json != null) {
            try {
                // A parse failure is logged and leaves visitor null, so the credentials are still
                // returned.
                visitor = new Gson().fromJson(json, VisitorGsonModel.class);
            } catch (JsonSyntaxException e) {
                Log.err("^ LOGIN: stored visitor record unreadable", e);
            }
        }
        return new LoginCredentials(username, password, visitor);
    }

    /**
     * The logged-in visitor's record, or null.
     */
    public static VisitorGsonModel getVisitorRecord(Context context) {
        final LoginCredentials creds = getVisitorCredentials(context);
        // Null both when nobody is logged in and when the stored record could not be parsed.
        return (creds == null) ? null : creds.getVisitor();
    }

    public static boolean doCheckFavouriteSecurity(Activity activity, GenieEntity entity) {
        return doCheckFavouriteSecurity(activity, entity, true);
    }

    /**
     * Favouriting needs a logged-in visitor. When there is none this returns false and, if
     * allowLaunchLogin is set, opens the login screen.
     */
    public static boolean doCheckFavouriteSecurity(Activity activity, GenieEntity entity, boolean allowLaunchLogin) {
        if (isVisitorAuthenticated(activity)) {
            return true;
        }
        if (allowLaunchLogin) {
            final Intent i = new Intent(activity, LoginActivity.class);
            i.putExtra("is_home", false);
            // REQUEST_CODE_LOGIN lets the calling activity recognise the login screen's result in
            // onActivityResult.
            activity.startActivityForResult(i, GenieActivityStaticMethods.REQUEST_CODE_LOGIN);
        }
        return false;
    }

    /**
     * Blocking. Asks the server who the given login belongs to; on 200 the login and the returned
     * visitor record are stored and returned. Returns null for refused logins and network errors.
     */
    public static LoginCredentials login(Context context, String username, String password) {
        // Built with no visitor only to derive the AUTHORIZATION value from username and password.
        final LoginCredentials creds = new LoginCredentials(username, password, null);
        final long namespace = DataStoreSingleton.getInstance(context).getConfig(context, false).getNamespace();
        final Request request = new Request.Builder()
                .url(ReachabilityManager.getInstance().getServer(context) + NetConstants.REST_VISITOR_AUTH_ENDPOINT)
                .get()
                .addHeader(NetworkHeaderUtils.HEADER_AUTHORIZATION, creds.getAuthString())
                .addHeader(NetworkHeaderUtils.HEADER_NAMESPACE, Long.toString(namespace))
                .build();
        // The call runs on the calling thread, so callers must stay off Android's main thread.
        try {
            final Response response = CommonNetworkBase.getOkHttpClient().newCall(request).execute();
            // The body is read before the code check; only exactly 200 is accepted, so any other
            // status, other 2xx codes included, returns null and stores nothing.
            final String body = response.body().string();
            if (response.code() != 200) {
                Log.warn("^ LOGIN: login refused, HTTP " + response.code());
                return null;
            }
            final VisitorGsonModel visitor = new Gson().fromJson(body, VisitorGsonModel.class);
            // Nothing is written until the body has parsed, so a JsonSyntaxException leaves the
            // preferences untouched; the raw body is stored so later reads parse the same JSON,
            // and commit writes synchronously before returning.
            getPrefs(context).edit()
                    .putString(KEY_USERNAME, username)
                    .putString(KEY_PASSWORD, password)
                    .putString(KEY_VISITOR, body)
                    .commit();
            return new LoginCredentials(username, password, visitor);
        } catch (IOException e) {
            Log.err("^ LOGIN: login failed", e);
        } catch (JsonSyntaxException e) {
            Log.err("^ LOGIN: visitor record unreadable", e);
        }
        return null;
    }

    /**
     * Forgets the stored login.
     */
    public static void logout(Context context) {
        // Clears the whole file, removing the visitor record along with the login.
        getPrefs(context).edit().clear().commit();
    }
}
