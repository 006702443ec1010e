/*
 * Small replacement for the "ignition" library's IgnitedHttpRequest
 * (com.github.ignition.support.http), with only the members this app calls. Sent with OkHttp.
 */
package com.github.ignition.support.http;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class IgnitedHttpRequest {

    private final OkHttpClient mClient;
    private final String mMethod;
    private final String mUrl;
    private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();

    IgnitedHttpRequest(OkHttpClient client, String method, String url) {
        mClient = client;
        mMethod = method;
        mUrl = url;
    }

    public String getRequestMethod() {
        return mMethod;
    }

    public IgnitedHttpRequest setHeader(String name, String value) {
        mHeaders.put(name, value);
        return this;
    }

    /**
     * Sends the request and waits for the response headers. A refused connection throws
     * java.net.ConnectException.
     */
    public IgnitedHttpResponse send() throws IOException {
        Request.Builder b = new Request.Builder().url(mUrl).method(mMethod, null);
        for (Map.Entry<String, String> h : mHeaders.entrySet()) {
            b.header(h.getKey(), h.getValue());
        }
        return new IgnitedHttpResponse(mClient.newCall(b.build()).execute());
    }
}
