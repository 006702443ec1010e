package com.allerio.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;

import com.ixnelio.android.db.datastore.DataStoreSingleton;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;

/**
 * Robolectric gives each test a new application but keeps the app's static singletons: they are
 * dropped after each test, so that no test sees another's database or configuration.
 */
public abstract class AppTestBase {

    private static final String[] SINGLETONS = {
            "com.ixnelio.android.db.datastore.DataStoreSingleton",
            "com.ixnelio.android.db.datastore.ConfigManagerSingleton",
            "com.ixnelio.android.db.datastore.acl.Acl",
            "com.ixnelio.android.net.ReachabilityManager",
    };

    @After
    public void dropSingletons() throws Exception {
        for (String name : SINGLETONS) {
            Field f = Class.forName(name).getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /**
     * Runs the main looper until it, the AsyncTasks and the support library's loaders are all
     * idle (at most 30 s): their background threads are real and post back to the main looper.
     * A task handed to a thread that is just starting shows in no count, so idle must be seen
     * twice, 20 ms apart, with no task completed in between.
     */
    protected static void idle() {
        try {
            ThreadPoolExecutor[] pools = {(ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR,
                    (ThreadPoolExecutor) Class.forName("android.support.v4.content.ModernAsyncTask")
                            .getField("THREAD_POOL_EXECUTOR").get(null)};
            long end = System.currentTimeMillis() + 30000;
            long seen = -1;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                long completed = 0;
                boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
                for (ThreadPoolExecutor pool : pools) {
                    completed += pool.getCompletedTaskCount();
                    busy |= pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
                }
                if (!busy && completed == seen) {
                    return;
                }
                seen = busy ? -1 : completed;
                Thread.sleep(busy ? 5 : 20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets background tasks and loaders finish, running what they post to the main thread. */
    protected static void await(final BooleanSupplier done) {
        for (int i = 0; i < 200; i++) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        throw new AssertionError("timed out");
    }

    protected static int countRows(Context ctx, String table) {
        Cursor c = DataStoreSingleton.getInstance(ctx).getDB().getReadableDatabase()
                .rawQuery("SELECT COUNT(*) FROM " + table, null);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }
}
