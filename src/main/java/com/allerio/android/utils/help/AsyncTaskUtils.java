package com.allerio.android.utils.help;

import android.os.AsyncTask;
import android.os.Build;

/**
 * Runs AsyncTasks in parallel on the thread pool where the platform allows it.
 */
public class AsyncTaskUtils {

    @SafeVarargs
    public static <P, G, R> AsyncTask<P, G, R> execute(final AsyncTask<P, G, R> task, final P... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }
        return task.execute(params);
    }
}
