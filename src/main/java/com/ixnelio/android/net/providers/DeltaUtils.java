package com.ixnelio.android.net.providers;

import android.content.Context;

import com.allerio.android.utils.Log;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Where delta files are kept, and which parser reads them.
 * <p>
 * A delta file (GET /secure/rest/dataversions/&lt;name&gt;/rpc/delta, gzip allowed) in file format
 * 1 is one JSON object holding what changed since the previous dataversion:
 * <pre>
 * {"updates": {"sessions": [ {session object}, ... ], "speakers": [ ... ], ...},
 *  "deletes": {"sessions": ["12", "15"], "eventdays": ["day1"], ...}}
 * </pre>
 * Updated entities are upserted as they are in a full download; each delete gives the key (id or
 * name) of a removed record. Either member may be missing.
 */
public class DeltaUtils {

    /** The newest delta file format this client reads. */
    public static final int MAX_FILE_PARSER_VERSION = 1;
    public static final int LIVE_PARSER = 0;
    public static final int SHOULD_NOT_PARSE = -555;
    /** Below this memory class (MB) the files are not parsed and the live parser is used. */
    private static final int MIN_MEM_CLASS_FOR_FILES = 16;

    private static final String DELTAS_DIR = "deltas";

    /**
     * The namespace's deltas directory, ending with File.separator.
     */
    public static String getFullDeltasDirectory(Context context, long namespace) {
        return context.getDir(DELTAS_DIR, Context.MODE_PRIVATE).getAbsolutePath()
                + File.separator + namespace + File.separator;
    }

    public static void clearDeltasDirectory(Context context, long namespace) {
        NetworkUtils.clearDirectory(context, getFullDeltasDirectory(context, namespace));
    }

    /**
     * Picks the parser for these dataversions from their fileFormatVersionJson values (1 when
     * absent): -555 if any value is below 1, 0 (live parser) if any is newer than this client
     * reads or the memory class is too small, otherwise the highest value (1 for none).
     */
    public static int getDeltaParserToUse(JSONArray dataversions, int memClassMb) {
        int parser = 1;
        boolean tooNew = false;
        for (int i = 0; i < dataversions.length(); i++) {
            final JSONObject dv = dataversions.optJSONObject(i);
            final int version = (dv == null) ? 1 : dv.optInt("fileFormatVersionJson", 1);
            if (version < 1) {
                Log.err("^ NET: dataversion with file format " + version);
                return SHOULD_NOT_PARSE;
            }
            if (version > MAX_FILE_PARSER_VERSION) {
                tooNew = true;
            }
            parser = Math.max(parser, version);
        }
        if (tooNew || (memClassMb > 0 && memClassMb < MIN_MEM_CLASS_FOR_FILES)) {
            return LIVE_PARSER;
        }
        return parser;
    }
}
