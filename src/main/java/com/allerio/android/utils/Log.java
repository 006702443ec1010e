/*
 * Sends every static logging call to one AndroidLogger, which writes to android.util.Log using a
 * tag and a debug switch that init can change at runtime. Overloads that take a format go through
 * format, which falls back to the raw pattern if formatting throws. Messages pass through
 * String.valueOf, so a null message is logged as the text "null".
 */
package com.allerio.android.utils;

import com.ixnelio.common.platform.ILogger;

/**
 * Android logger behind com.ixnelio.common.utils.Log. It writes straight to logcat under one app
 * tag, so it works before PlatformManager is set up. Logger() hands the same implementation to the
 * platform.
 */
public final class Log {
    /**
     * Created once when the class loads; Logger() returns this same object, so calling init on it
     * also changes the tag and debug switch used by the static helpers here.
     */
    private static final AndroidLogger LOGGER = new AndroidLogger();

    private Log() {
    }

    public static ILogger Logger() {
        return LOGGER;
    }

    public static void debug(final String msg) {
        LOGGER.debug(msg);
    }

    public static void info(final String msg) {
        LOGGER.info(msg);
    }

    public static void warn(final String msg) {
        LOGGER.warn(msg);
    }

    public static void err(final String msg) {
        LOGGER.err(msg);
    }

    /**
     * The exception goes to the three-argument err, so its stack trace is logged after the
     * message.
     */
    public static void err(final String msg, final Exception e) {
        LOGGER.err(msg, e);
    }

    /**
     * Formats with String.format only when arguments are given, so a bare '%' in a plain message
     * is left alone.
     */
    private static String format(final String msgFormat, final Object... args) {
        // With no arguments the pattern is returned as is, so format("50%") gives "50%" and
        // String.format never sees the lone '%'.
        if (args == null || args.length == 0) {
            return msgFormat;
        }
        // format("%d", "x") throws IllegalFormatConversionException; it is caught below, and "%d"
        // itself is logged, so a bad pattern cannot break the caller.
        try {
            return String.format(msgFormat, args);
        } catch (final Exception e) {
            return msgFormat;
        }
    }

    private static final class AndroidLogger implements ILogger {
        /**
         * Volatile, so a tag set by init on one thread is seen by logging calls on other threads;
         * "AlleRio" is used until init supplies a non-empty tag.
         */
        private volatile String mTag = "AlleRio";
        /**
         * Debug output is on until init passes false.
         */
        private volatile boolean mDebug = true;

        @Override
        public void debug(final String msg) {
            // Only the debug overloads check mDebug; info, warn and err are always written.
            if (mDebug) {
                android.util.Log.d(mTag, String.valueOf(msg));
            }
        }

        @Override
        public void debug(final String msgFormat, final Object... args) {
            if (mDebug) {
                android.util.Log.d(mTag, String.valueOf(format(msgFormat, args)));
            }
        }

        @Override
        public void err(final String msg) {
            android.util.Log.e(mTag, String.valueOf(msg));
        }

        @Override
        public void err(final String msgFormat, final Object... args) {
            android.util.Log.e(mTag, String.valueOf(format(msgFormat, args)));
        }

        @Override
        public void err(final String msg, final Exception e) {
            android.util.Log.e(mTag, String.valueOf(msg), e);
        }

        @Override
        public void err(final String msg, final Throwable tr) {
            android.util.Log.e(mTag, String.valueOf(msg), tr);
        }

        @Override
        public void info(final String msg) {
            android.util.Log.i(mTag, String.valueOf(msg));
        }

        @Override
        public void info(final String msgFormat, final Object... args) {
            android.util.Log.i(mTag, String.valueOf(format(msgFormat, args)));
        }

        @Override
        public void info(final String msg, final Exception e) {
            android.util.Log.i(mTag, String.valueOf(msg), e);
        }

        @Override
        public void init(final String tag, final boolean debug) {
            // A null or empty tag keeps the current tag, but the debug switch is updated on every
            // call.
            if (tag != null && tag.length() > 0) {
                mTag = tag;
            }
            mDebug = debug;
        }

        @Override
        public void warn(final Exception e) {
            android.util.Log.w(mTag, e);
        }

        @Override
        public void warn(final String msg) {
            android.util.Log.w(mTag, String.valueOf(msg));
        }

        @Override
        public void warn(final String msgFormat, final Object... args) {
            android.util.Log.w(mTag, String.valueOf(format(msgFormat, args)));
        }

        @Override
        public void warn(final String msg, final Exception e) {
            android.util.Log.w(mTag, String.valueOf(msg), e);
        }
    }
}
