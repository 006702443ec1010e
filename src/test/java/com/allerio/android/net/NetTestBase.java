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

import eventserver.EventServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

/** Shared helpers of the network tests: server data changes, broadcasts, background runs. */
abstract class NetTestBase extends ServerTestBase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Restarts the server on a copy of its data, after edit has changed the copy's files. */
    void restartServer(Edit edit) throws Exception {
        File dir = tmp.newFolder();
        try (java.util.stream.Stream<Path> files = Files.list(new File("stubs/server/data").toPath())) {
            for (Path p : (Iterable<Path>) files::iterator) {
                if (Files.isRegularFile(p)) {
                    Files.copy(p, dir.toPath().resolve(p.getFileName()));
                }
            }
        }
        edit.apply(dir);
        server.stop();
        server = EventServer.start(0, dir);
        System.setProperty("allerio.server", "http://127.0.0.1:" + server.port());
    }

    interface Edit {
        void apply(File dir) throws Exception;
    }

    static String read(File dir, String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8");
    }

    static void write(File dir, String name, String text) throws Exception {
        Files.write(new File(dir, name).toPath(), text.getBytes("UTF-8"));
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
