/*
 * Test base for the stream screen that supplies the Robolectric application context and logs in
 * the sample visitor. It also simulates a lost connection and writes activity-stream posts
 * straight to the REST server. postAsAnna reads the visitor credentials and the data-store
 * namespace for each post, so tests call it after loginAnna.
 */
package com.allerio.android.stream;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.allerio.android.activities.activitystream.activities.ActivitystreamActivity;
import com.allerio.android.lists.ScreenTestBase;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.net.providers.NetworkBase;
import com.ixnelio.android.security.VisitorLoginManager;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.robolectric.RuntimeEnvironment;

/** The stream module of the dashboard, and the sample visitor Anna Berg (7001) logged in. */
public abstract class StreamTestBase extends ScreenTestBase {

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void loginAnna() {
        // assertNotNull makes the test fail right here if the login returns null, instead of
        // failing later at a less obvious point.
        assertNotNull(VisitorLoginManager.login(app(), "anna.berg@example.com", "winter2026"));
    }

    protected static void goOffline() {
        // Clearing the active network on the Robolectric shadow makes ConnectivityManager report
        // no active network, which is how offline is simulated.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    protected static long namespace() {
        return DataStoreSingleton.getInstance(app()).getConfig(app(), false).getNamespace();
    }

    /** Anna writes posts straight to the server, as another device of hers would. */
    protected void postAsAnna(final int count) throws Exception {
        // Each call is synchronous through execute(), so the posts arrive in order with titles T0
        // up to T(count-1); a count of zero or less sends nothing.
        final OkHttpClient client = new OkHttpClient();
        for (int i = 0; i < count; i++) {
            // The response body is closed to release the connection, and an IOException from
            // execute() propagates and fails the test.
            client.newCall(new Request.Builder().url(NetworkBase.getRestServer(app()) + "/secure/rest/activitystreamposts")
                    .post(RequestBody.create(MediaType.parse("application/json"), "{\"title\":\"T" + i + "\",\"message\":\"m\"}"))
                    .addHeader("EGNAMESPACE", Long.toString(namespace()))
                    .addHeader("AUTHORIZATION", VisitorLoginManager.getVisitorCredentials(app()).getAuthString()).build())
                    .execute().body().close();
        }
    }

    protected static ListView streamList(final ActivitystreamActivity a) {
        // The stream list is looked up by the standard android.R.id.list id, so a missing view
        // gives null here.
        return (ListView) a.findViewById(android.R.id.list);
    }
}
