package com.ixnelio.android.net.providers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.github.ignition.support.http.IgnitedHttpRequest;
import com.ixnelio.common.net.providers.CommonNetworkUtils;
import com.ixnelio.common.net.utils.HttpAction;

import java.io.File;

/**
 * Android network helpers on top of CommonNetworkUtils.
 */
public class NetworkUtils extends CommonNetworkUtils {

    /**
     * Judged by the request's own method, like the HttpURLConnection version.
     */
    public static boolean isRequestSuccessful(final IgnitedHttpRequest req, final int responseCode) {
        return isRequestSuccessful(HttpAction.fromString(req.getRequestMethod()), responseCode);
    }

    /**
     * Deletes everything inside the directory, leaving the directory itself. A missing directory
     * counts as cleared.
     */
    public static boolean clearDirectory(final Context context, final String dirPath) {
        return clearDirectory(new File(dirPath));
    }

    private static boolean clearDirectory(final File dir) {
        boolean ok = true;
        final File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    ok &= clearDirectory(child);
                }
                ok &= child.delete();
            }
        }
        return ok;
    }

    /**
     * True when the device has a connected network.
     */
    public static boolean isConnected(final Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        final NetworkInfo info = cm.getActiveNetworkInfo();
        return (info != null) && info.isConnected();
    }
}
