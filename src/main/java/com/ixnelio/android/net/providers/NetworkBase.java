package com.ixnelio.android.net.providers;

import android.app.ActivityManager;
import android.content.Context;

import com.allerio.android.utils.Log;
import com.github.ignition.support.http.IgnitedHttp;
import com.github.ignition.support.http.IgnitedHttpResponse;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.net.ReachabilityManager;
import com.ixnelio.android.net.container.LoginCredentials;
import com.ixnelio.android.security.VisitorLoginManager;
import com.ixnelio.common.net.NetConstants;
import com.ixnelio.common.net.providers.CommonNetworkBase;
import com.ixnelio.common.utils.StreamUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Android base for the network providers: holds the context, the auth string and namespace sent
 * with each request, and the body readers for both kinds of connection.
 */
public abstract class NetworkBase extends CommonNetworkBase {

    private final Context mContext;
    private final String mAuths;
    private final NetworkHeaderUtils mHeaderUtils;
    protected IgnitedHttp mIgnitedHttp;

    public NetworkBase(Context context, String auths, long namespace) {
        super(namespace);
        mContext = context;
        mAuths = auths;
        mHeaderUtils = new NetworkHeaderUtils(context, auths, namespace);
        mIgnitedHttp = new IgnitedHttp();
    }

    /**
     * Basic auth of the logged-in visitor, or the anonymous guest login.
     */
    public static String getVisitorAuthString(Context context) {
        final LoginCredentials creds = VisitorLoginManager.getVisitorCredentials(context);
        return (creds == null) ? NetConstants.REST_AUTHORIZATION_ANON : creds.getAuthString();
    }

    /**
     * The server base URL with no trailing slash; see ReachabilityManager.getServer.
     */
    public static String getRestServer(Context context) {
        return ReachabilityManager.getInstance().getServer(context);
    }

    public Context getContext() {
        return mContext;
    }

    public long getNamespace() {
        return mNamespace;
    }

    public String getAuthString() {
        return mAuths;
    }

    public NetworkHeaderUtils getNetworkHeaderUtils() {
        return mHeaderUtils;
    }

    protected DataStoreSingleton getDatastore() {
        return DataStoreSingleton.getInstance(mContext);
    }

    /**
     * The body, un-gzipped if it was gzipped.
     */
    public InputStream getResponseBody(IgnitedHttpResponse res) throws IOException {
        return StreamUtils.getDecompressedStream(res.getResponseBody());
    }

    public String getResponseBodyAsString(IgnitedHttpResponse res) throws IOException {
        return readBodyAsString(getResponseBody(res));
    }

    public String getResponseBodyAsString(HttpURLConnection conn) throws IOException {
        return readBodyAsString(getResponseBody(conn));
    }

    /**
     * The whole body as UTF-8 text; the stream is closed.
     */
    private static String readBodyAsString(InputStream in) {
        try {
            return StreamUtils.convertStreamToString(in, "UTF-8");
        } finally {
            StreamUtils.close(in);
        }
    }

    /**
     * Copies the stream to fullPath, creating its directory, and closes the stream. True on
     * success.
     */
    public boolean downloadStream(InputStream in, String fullPath) {
        BufferedOutputStream bout = null;
        try {
            final File f = new File(fullPath);
            if (f.getParentFile() != null) {
                f.getParentFile().mkdirs();
            }
            bout = new BufferedOutputStream(new FileOutputStream(f), 1024);
            final byte[] data = new byte[1024];
            int x;
            while ((x = in.read(data, 0, 1024)) >= 0) {
                bout.write(data, 0, x);
            }
            bout.flush();
            return true;
        } catch (IOException e) {
            Log.err("^ NET: downloadStream() failed for " + fullPath, e);
            return false;
        } finally {
            StreamUtils.close(bout);
            StreamUtils.close(in);
        }
    }

    /**
     * The app's memory class in MB.
     */
    public int getMemClass() {
        final ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getMemoryClass();
    }

    public void logMemClass() {
        Log.debug("^ NET: Memory class " + getMemClass() + "MB");
    }
}
