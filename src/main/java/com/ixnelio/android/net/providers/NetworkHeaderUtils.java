package com.ixnelio.android.net.providers;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.github.ignition.support.http.IgnitedHttpRequest;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.net.ReachabilityManager;
import com.ixnelio.common.platform.INetworkSettings;

import java.net.HttpURLConnection;

/**
 * Adds the headers every request carries: AUTHORIZATION, EGNAMESPACE, X-GC-PLATFORM-VERSION and,
 * for a versioned download, EGDATAVERSION. It is also the Android INetworkSettings.
 * <p>
 * Built with an auth string and namespace it always sends those. Built from a context alone (for
 * the platform) it sends the current visitor auth and the active event's namespace.
 */
public class NetworkHeaderUtils implements INetworkSettings {

    public static final String HEADER_AUTHORIZATION = "AUTHORIZATION";
    public static final String HEADER_NAMESPACE = "EGNAMESPACE";
    public static final String HEADER_PLATFORM_VERSION = "X-GC-PLATFORM-VERSION";
    public static final String HEADER_DATA_VERSION = "EGDATAVERSION";
    public static final String PLATFORM_VERSION = "2.70";

    private final Context mContext;
    private final String mAuths;
    private final Long mNamespace;

    public NetworkHeaderUtils(Context context) {
        this(context, null, null);
    }

    public NetworkHeaderUtils(Context context, String auths, Long namespace) {
        mContext = context;
        mAuths = auths;
        mNamespace = namespace;
    }

    private String getAuths() {
        return (mAuths != null) ? mAuths : NetworkBase.getVisitorAuthString(mContext);
    }

    private long getNamespace() {
        return (mNamespace != null) ? mNamespace
                : DataStoreSingleton.getInstance(mContext).getConfig(mContext, false).getNamespace();
    }

    public void addRequestHeaders(IgnitedHttpRequest req, String dataVersion) {
        req.setHeader(HEADER_AUTHORIZATION, getAuths());
        req.setHeader(HEADER_NAMESPACE, String.valueOf(getNamespace()));
        req.setHeader(HEADER_PLATFORM_VERSION, PLATFORM_VERSION);
        if (dataVersion != null) {
            req.setHeader(HEADER_DATA_VERSION, dataVersion);
        }
    }

    @Override
    public void addRequestHeaders(HttpURLConnection conn, String dataVersion) {
        conn.setRequestProperty(HEADER_AUTHORIZATION, getAuths());
        conn.setRequestProperty(HEADER_NAMESPACE, String.valueOf(getNamespace()));
        conn.setRequestProperty(HEADER_PLATFORM_VERSION, PLATFORM_VERSION);
        if (dataVersion != null) {
            conn.setRequestProperty(HEADER_DATA_VERSION, dataVersion);
        }
    }

    @Override
    public String getServerName() {
        return ReachabilityManager.getInstance().getServer(mContext);
    }

    /**
     * For example "android_35". It goes into URLs unencoded, so it holds no spaces.
     */
    @Override
    public String getPlatformDescription() {
        return "android_" + Build.VERSION.SDK_INT;
    }

    /**
     * 500 records a page, or 250 on devices with a small memory class.
     */
    @Override
    public int getAppropriateRestOffset() {
        final ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        return (am != null && am.getMemoryClass() < 32) ? 250 : 500;
    }
}
