package com.ixnelio.common.net.providers;

import com.ixnelio.common.net.utils.HttpAction;
import com.ixnelio.common.utils.Log;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * static methods that assist in handling GM network tasks.
 */
public class CommonNetworkUtils {

    /**
     * Set of individual HTML response codes that make for obvious success
     */
    public static boolean isRequestSuccessful(final HttpAction action, final int responseCode) {
        // DELETE accepts 200 or 202, POST 200 or 201, and PUT 200 or 204. GET, HEAD, UNKNOWN and
        // any other action accept only 200. Every check logs the code, at error level when it
        // fails.
        boolean result = true;

        // A null action throws NullPointerException here.
        switch (action) {
            case DELETE:
                result = ((responseCode == HttpURLConnection.HTTP_OK) || (responseCode == HttpURLConnection.HTTP_ACCEPTED));
                break;

            case GET:
                result = (responseCode == HttpURLConnection.HTTP_OK);
                break;

            case HEAD:
                result = (responseCode == HttpURLConnection.HTTP_OK);
                break;

            case POST:
                result = ((responseCode == HttpURLConnection.HTTP_OK) || (responseCode == HttpURLConnection.HTTP_CREATED));
                break;

            case PUT:
                result = ((responseCode == HttpURLConnection.HTTP_OK) || (responseCode == HttpURLConnection.HTTP_NO_CONTENT));
                break;

            case UNKNOWN:
                result = (responseCode == HttpURLConnection.HTTP_OK);
                break;

            default:
                Log.warn("^ NETUTILS: isRequestSuccessful() Checking unspecified action '" + action + "'");
                result = (responseCode == HttpURLConnection.HTTP_OK);
                break;
        }

        logHttpCode(result, responseCode);
        return result;
    }

    private static void logHttpCode(final boolean result, final int responseCode) {
        if (result) {
            Log.debug("^ NET: HTTP code: " + responseCode);
        } else {
            Log.err("^ NET: HTTP code: " + responseCode);
        }
    }

    /**
     * Returns null on error
     */
    public static URI getUri(final String webAddress) {
        URI uri = null;

        try {
            // A null webAddress throws NullPointerException rather than returning null.
            uri = new URI(webAddress);
        } catch (URISyntaxException e1) {
            // TODO why no log?
        }

        return uri;
    }

    /**
     * Returns null on error
     * 
     * @param webaddress The HTTP address
     * @return A URL corresponding to the web address
     */
    public static URL getUrl(final String webaddress) {
        URL url = null;

        try {
            url = new URL(webaddress);
        } catch (MalformedURLException e1) {
            // TODO why no log?
        }

        return url;
    }

    /**
     * Maps the connection's request method to an HttpAction, so a connection is judged by the rule
     * for its own method.
     */
    public static boolean isRequestSuccessful(final HttpURLConnection req, final int responseCode) {
        return isRequestSuccessful(HttpAction.fromString(req.getRequestMethod()), responseCode);
    }

}
