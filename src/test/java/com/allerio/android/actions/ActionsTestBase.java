package com.allerio.android.actions;

import com.allerio.android.activities.exhibitors.ExhibitorDetailsActivity;
import com.allerio.android.activities.exhibitors.ExhibitorListActivity;
import com.allerio.android.screens.EntityScreensTestBase;
import com.ixnelio.android.net.providers.NetworkBase;
import com.ixnelio.android.security.VisitorLoginManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.robolectric.RuntimeEnvironment;

/** Actions of the screens, reached as the app reaches them, checked on screen or on the server. */
public abstract class ActionsTestBase extends EntityScreensTestBase {

    /** Snowline Gear's details (Ben Okafor's stand, with a share URL), from the exhibitors list. */
    protected static ExhibitorDetailsActivity snowline() {
        ExhibitorListActivity list = exhibitors("aToZ");
        tap(list.getListView(), "Snowline");
        return started(list, ExhibitorDetailsActivity.class).get();
    }

    /** What the server keeps of the logged-in visitor's records of this entity, as JSON. */
    protected String kept(String entity) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(NetworkBase.getRestServer(RuntimeEnvironment.getApplication()) + "/secure/rest/" + entity).openConnection();
        c.setRequestProperty("AUTHORIZATION", VisitorLoginManager.getVisitorCredentials(RuntimeEnvironment.getApplication()).getAuthString());
        c.setRequestProperty("EGNAMESPACE", "1234567");
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }
}
