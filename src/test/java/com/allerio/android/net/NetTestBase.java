package com.allerio.android.net;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.allerio.android.ServerTestBase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Shared helpers of the network tests: broadcasts, background runs. */
abstract class NetTestBase extends ServerTestBase {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Local broadcasts of the given actions, as they arrive on the main looper. */
    static List<Intent> record(String... actions) {
        final List<Intent> got = new ArrayList<Intent>();
        IntentFilter f = new IntentFilter();
        for (String a : actions) {
            f.addAction(a);
        }
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, f);
        return got;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done holds, for at most 30 s. */
    static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /** Runs work on a worker thread, as a service's worker would; the main looper stays free. */
    static Thread background(final Callable<?> work) {
        Thread t = new Thread(() -> {
            try {
                work.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        t.start();
        return t;
    }
}
