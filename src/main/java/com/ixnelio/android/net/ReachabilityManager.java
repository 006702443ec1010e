package com.ixnelio.android.net;

import android.content.Context;

import com.allerio.android.AlleRioApplication;
import com.allerio.android.utils.Log;
import com.ixnelio.android.prefs.PreferencesManager;
import com.ixnelio.common.net.NetConstants;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Knows which event server to talk to and whether it answered the last probe.
 * <p>
 * The server base URL is one setting, read in this order: the system property
 * {@value #SERVER_PROPERTY}, the global preference {@link PreferencesManager#KEY_SERVER_URL},
 * then {@value #DEFAULT_SERVER}. A trailing slash is dropped.
 */
public class ReachabilityManager {

    public static final String SERVER_PROPERTY = "allerio.server";
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8089";

    private static ReachabilityManager sInstance;

    private final int mSelectedServerSet = 0;
    /** Result of the last probe. Before any probe the server is taken as ready. */
    private volatile boolean mReady = true;

    private ReachabilityManager() {
    }

    public static synchronized ReachabilityManager getInstance() {
        if (sInstance == null) {
            sInstance = new ReachabilityManager();
        }
        return sInstance;
    }

    /**
     * The server base URL, with no trailing slash. context may be null, in which case the stored
     * preference is skipped.
     */
    public String getServer(Context context) {
        String server = System.getProperty(SERVER_PROPERTY);
        if ((server == null || server.length() == 0) && context != null) {
            server = PreferencesManager.getGlobalPreferences(context).getServerUrl(null);
        }
        if (server == null || server.length() == 0) {
            server = DEFAULT_SERVER;
        }
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server;
    }

    public int getSelectedServerSet() {
        return mSelectedServerSet;
    }

    /**
     * Blocking probe of the current server: any HTTP answer counts as reachable. Must not be
     * called on the UI thread.
     */
    public boolean tryCurrentServer() {
        boolean ok = false;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(getServer(AlleRioApplication.getAppContext()) + "/").openConnection();
            conn.setConnectTimeout(NetConstants.CONNECTION_TIMEOUT);
            conn.setReadTimeout(NetConstants.CONNECTION_TIMEOUT);
            ok = conn.getResponseCode() > 0;
        } catch (IOException e) {
            Log.warn("^ REACHABILITY: server not reachable: " + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        mReady = ok;
        return ok;
    }

    /**
     * Does not block: the result of the last probe, true if none was made.
     */
    public boolean isReady() {
        return mReady;
    }
}
