/*
 * Base for network providers. It holds one lazily created shared OkHttpClient, builds REST query
 * strings, picks page sizes per namespace and reads paging data from the X-JRS-RANGE response
 * header. A subclass builds a URL from getUrlParams and getOffsetLimit. After a request it calls
 * getNextRangeStart and getRangeMax to decide whether to fetch another page and to report
 * progress.
 */
package com.ixnelio.common.net.providers;

import com.ixnelio.common.net.NetConstants;
import com.ixnelio.common.platform.PlatformManager;
import com.ixnelio.common.utils.StreamUtils;
import com.ixnelio.common.utils.constants.NamespaceLists;
import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;

public abstract class CommonNetworkBase {
    
    private static final Object sLockObject = new Object();
    /**
     * Volatile so that a thread taking the unlocked null check in getOkHttpClient sees a fully
     * built client.
     */
    private static volatile OkHttpClient sOkHttpClient = null;
    private static final int REST_OFFSET_LIMIT_MAX = 1000;
    protected final long mNamespace;
    
    
    public CommonNetworkBase(final Long namespace) {
        mNamespace = namespace;
    }
    
    /**
     * Double-checked locking: the outer check skips the lock once the client exists. The inner
     * check stops two threads that both saw null from each creating a client.
     */
    public static OkHttpClient getOkHttpClient() {
        if (sOkHttpClient == null) {
            synchronized (sLockObject) {
                if (sOkHttpClient == null) {
                    sOkHttpClient = new OkHttpClient();
                }
            }
        }
        return sOkHttpClient;
    }
    
    /**
     * This method MUST return a string that starts with a '?'
     */
    protected String getUrlParams(boolean full, Integer nextOffset, Integer offsetLimit, String modifiedSince, String sortBy,
            String additionalParams) {
        // Parameters are appended in a fixed order with liveStatus first, so the string starts
        // with '?' and each later parameter with '&'. Example: full=true, nextOffset=0,
        // offsetLimit=1000, others null gives
        // "?liveStatus=4&_full&_offset=0&_limit=1000&xclientplatform=" plus the platform
        // description.
        StringBuilder sb = new StringBuilder();
        sb.append("?liveStatus=").append(NetConstants.DATA_LIVE_STATUS);

        if (full) {
            sb.append("&_full");
        }

        if (modifiedSince != null) {
            // %3E is the URL-encoded '>', so this asks for records whose modifiedDate is after the
            // given value; modifiedSince itself is appended as given.
            sb.append("&modifiedDate=%3E").append(modifiedSince);
        }
        
        if (sortBy != null) {
            sb.append("&sort(").append(sortBy).append(')');
        }

        if (nextOffset != null) {
            sb.append("&_offset=").append(nextOffset);
        }

        if (offsetLimit != null) {
            sb.append("&_limit=").append(offsetLimit);
        }

        if (additionalParams != null) {
            sb.append('&').append(additionalParams);
        }

        // Appended last on every call, whatever the other arguments are.
        sb.append('&').append("xclientplatform="+ PlatformManager.platform().getNetworkSettings().getPlatformDescription());
        
        return sb.toString();
    }
    
    /**
     * With deviceAppropriate the platform's value wins. Otherwise the two listed namespaces get
     * 500 and every other namespace gets REST_OFFSET_LIMIT_MAX, 1000.
     */
    protected int getOffsetLimit(boolean deviceAppropriate) {
        int offsetLimit = 500;
        
        if (deviceAppropriate) {
            offsetLimit = PlatformManager.platform().getNetworkSettings().getAppropriateRestOffset();
        } else if ((mNamespace == NamespaceLists.NAMESPACE_ARAB_HEALTH_EXPO) || (mNamespace == NamespaceLists.NAMESPACE_SBL_2014)) {
            offsetLimit = 500;
        } else {
            offsetLimit = REST_OFFSET_LIMIT_MAX;
        }
        return offsetLimit;
    }
    
    
    /**
     * Example header "0-499/1200": end is 499 and total is 1200, and 500 < 1200, so this returns
     * 500. For "1000-1199/1200", end + 1 equals the total, so it returns -1 to mark the last page.
     * It also returns -1 when the header is absent.
     */
    protected static int getNextRangeStart(HttpURLConnection res) {
        int nextRangeStart = -1;
        // Expected range header: start-end/(totalrecords)
        String range = res.getHeaderField("X-JRS-RANGE");

        if (range != null) {
            int total = Integer.parseInt(range.substring(range.indexOf("/") + 1));
            int end = Integer.parseInt(range.substring(range.indexOf("-") + 1, range.indexOf("/")));

            if (end + 1 < total) {
                nextRangeStart = end + 1;
            }
        }

        return nextRangeStart;
    }
    
    /**
     * Returns the number after '/', for example 1200 for "0-499/1200". It returns -1 when the
     * header is missing or empty, does not split into exactly two parts, or the total is not a
     * number.
     */
    protected static int getRangeMax(HttpURLConnection res) {
        int rangeMax = -1;
        // Expected range header: start-end/(totalrecords)
        String range = res.getHeaderField("X-JRS-RANGE");

        if ((range != null) && (range.length() > 0)) {
            String[] rangeArr = range.split("/");

            if (rangeArr.length == 2) {
                try {
                    rangeMax = Integer.valueOf(rangeArr[1]);
                } catch (Exception e) {
                }
            }
        }

        return rangeMax;
    }
    
    /**
     * Retrieve the response from a URLConnection, whether it's gzip'd or not.
     * 
     * @param input The (pre-established) URLConnection
     * @return An InputStream with the decoded data
     * @throws IOException
     */
    public static InputStream getResponseBody(final URLConnection input) throws IOException {
        return StreamUtils.getDecompressedStream(input.getInputStream());
    }

}
