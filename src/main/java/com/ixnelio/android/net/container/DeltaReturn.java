package com.ixnelio.android.net.container;

import android.util.Pair;

import java.util.List;

/**
 * What NetworkPersister.downloadDeltasSince found: the saved delta files, each with its
 * fileFormatVersionJson, the parser chosen for them and the newest dataversion name.
 */
public class DeltaReturn {

    private List<Pair<String, Integer>> mDeltas;
    private int mDeltaParserVersion = 1;
    private String mLatestVersionName;

    public DeltaReturn() {
    }

    /**
     * Pairs of (file name in the deltas directory, file format version), oldest first. Null after
     * a failed delta download, or when the parser choice ended the call early.
     */
    public List<Pair<String, Integer>> getDeltas() {
        return mDeltas;
    }

    public void setDeltas(List<Pair<String, Integer>> deltas) {
        mDeltas = deltas;
    }

    /**
     * 0 means use the live parser, -555 means do not parse, anything else is the file parser.
     */
    public int getDeltaParserVersion() {
        return mDeltaParserVersion;
    }

    public void setDeltaParserVersion(int deltaParserVersion) {
        mDeltaParserVersion = deltaParserVersion;
    }

    public String getLatestVersionName() {
        return mLatestVersionName;
    }

    public void setLatestVersionName(String latestVersionName) {
        mLatestVersionName = latestVersionName;
    }
}
