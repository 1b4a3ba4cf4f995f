package com.altazo.reader;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.altazo.reader.classes.Session;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the stand-in server once per run and points the app at it; waits for network answers. */
public final class TestSupport {

    private static StubServer server;

    private TestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the server (once) and writes its URL into the app's server setting. */
    public static String useServer() {
        if (server == null) {
            server = StubServer.start(0, Paths.get(System.getProperty("seed", "stubs/server/seed.sql")),
                    Paths.get("stubs/server/files"));
        }
        Session.Write(context(), "Server", server.url());
        return server.url();
    }

    /** Runs the main looper until the condition holds, for at most twenty seconds. */
    public static boolean idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }
}
