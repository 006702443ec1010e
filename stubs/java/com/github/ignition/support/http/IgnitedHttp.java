/*
 * Small replacement for the "ignition" library's IgnitedHttp (com.github.ignition.support.http),
 * with only the members this app calls. Requests are sent with OkHttp.
 */
package com.github.ignition.support.http;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

public class IgnitedHttp {

    private final OkHttpClient mClient;

    public IgnitedHttp() {
        mClient = new OkHttpClient();
        mClient.setConnectTimeout(30, TimeUnit.SECONDS);
        mClient.setReadTimeout(60, TimeUnit.SECONDS);
    }

    /**
     * A GET request for the given URL. Nothing is sent until send() is called.
     */
    public IgnitedHttpRequest get(String url) {
        return get(url, false);
    }

    /**
     * The stand-in keeps no response cache, so cached only asks the server not to send a stale
     * copy when false.
     */
    public IgnitedHttpRequest get(String url, boolean cached) {
        IgnitedHttpRequest req = new IgnitedHttpRequest(mClient, "GET", url);
        if (!cached) {
            req.setHeader("Cache-Control", "no-cache");
        }
        return req;
    }
}
