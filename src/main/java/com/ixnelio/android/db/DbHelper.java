package com.ixnelio.android.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.allerio.android.utils.Log;

/**
 * Small null-safe helpers around cursors and transactions.
 */
public final class DbHelper {

    private DbHelper() {
    }

    /**
     * Closes the cursor if it is open; null and already closed cursors are ignored.
     */
    public static void close(final Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public static boolean has(final Cursor cursor) {
        return cursor != null && cursor.getCount() > 0;
    }

    /**
     * Ends a transaction from a finally block; any failure is logged, never thrown.
     */
    public static void endTransaction(final SQLiteDatabase db) {
        try {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        } catch (final Exception e) {
            Log.err("^ DB: could not end transaction", e);
        }
    }

    @SuppressWarnings("deprecation")
    public static boolean isDbLockedByOtherThreads(final SQLiteDatabase db) {
        return db != null && db.isDbLockedByOtherThreads();
    }
}
