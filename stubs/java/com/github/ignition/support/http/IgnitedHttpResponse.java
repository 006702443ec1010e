/*
 * Small replacement for the "ignition" library's IgnitedHttpResponse
 * (com.github.ignition.support.http), with only the members this app calls. Wraps an OkHttp
 * response.
 */
package com.github.ignition.support.http;

import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;

public class IgnitedHttpResponse {

    private final Response mResponse;

    IgnitedHttpResponse(Response response) {
        mResponse = response;
    }

    public int getStatusCode() throws IOException {
        return mResponse.code();
    }

    /**
     * The raw body. It can be read once.
     */
    public InputStream getResponseBody() throws IOException {
        return mResponse.body().byteStream();
    }
}
