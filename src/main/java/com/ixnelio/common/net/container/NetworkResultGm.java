package com.ixnelio.common.net.container;

import com.ixnelio.common.net.utils.HttpAction;

/**
 * A NetworkResult that also carries the paging values read from the X-JRS-RANGE header. Both are
 * -1 until set.
 */
public class NetworkResultGm extends NetworkResult {

    private int mNextRangeStart = -1;
    private int mRangeMax = -1;

    public NetworkResultGm(HttpAction action) {
        super(action);
    }

    public int getNextRangeStart() {
        return mNextRangeStart;
    }

    public void setNextRangeStart(int nextRangeStart) {
        mNextRangeStart = nextRangeStart;
    }

    public int getRangeMax() {
        return mRangeMax;
    }

    public void setRangeMax(int rangeMax) {
        mRangeMax = rangeMax;
    }
}
