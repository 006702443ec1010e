package com.ixnelio.common.utils.string;

public class CommonStringUtils {

    /**
     * True for a non-null string that is not empty after trimming.
     */
    public static boolean has(final String s) {
        return (s != null) && (s.trim().length() > 0);
    }

    /**
     * For example 61500 gives "1m 1s 500ms".
     */
    public static String getHumanReadableTime(final long millis) {
        final long minutes = millis / 60000;
        final long seconds = (millis / 1000) % 60;
        final long ms = millis % 1000;
        final StringBuilder sb = new StringBuilder();
        if (minutes > 0) {
            sb.append(minutes).append("m ");
        }
        if (minutes > 0 || seconds > 0) {
            sb.append(seconds).append("s ");
        }
        sb.append(ms).append("ms");
        return sb.toString();
    }
}
