package com.ixnelio.common.net.container;

import com.ixnelio.common.net.utils.HttpAction;

/**
 * Outcome of one network call: whether it worked, the HTTP code (-1 when no response arrived) and
 * an internal error code. A new result counts as failed until setIsSuccesful is called.
 */
public class NetworkResult {

    public enum EgInternalErrorCode {
        UNKNOWN, HTTP_NOT_2xx, MALFORMED_URL, IO_EXCEPTION, CONNECTION_EXCEPTION, JSON_EXCEPTION
    }

    private final HttpAction mAction;
    private boolean mSuccessful = false;
    private int mResponseCode = -1;
    private EgInternalErrorCode mErrorCode = EgInternalErrorCode.UNKNOWN;

    public NetworkResult(HttpAction action) {
        mAction = action;
    }

    public EgInternalErrorCode getErrorCode() {
        return mErrorCode;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public boolean isSuccesful() {
        return mSuccessful;
    }

    /**
     * A null code is recorded as UNKNOWN.
     */
    public void setIsSuccesful(boolean successful, int responseCode, EgInternalErrorCode code) {
        mSuccessful = successful;
        mResponseCode = responseCode;
        mErrorCode = (code == null) ? EgInternalErrorCode.UNKNOWN : code;
    }

    @Override
    public String toString() {
        return "NetworkResult[" + mAction + ", ok=" + mSuccessful + ", http=" + mResponseCode
                + ", error=" + mErrorCode + "]";
    }
}
