package com.altazo.reader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.altazo.reader.apps.DashboardActivity;
import com.altazo.reader.classes.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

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

    /** Opens the dashboard on the stand-in server and waits until its first sync named the language. */
    public static DashboardActivity dashboard() {
        useServer();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        TextView label = dashboard.findViewById(R.id.txtLanguage);
        idleUntil(() -> label.getText().toString().contains(":"));
        return dashboard;
    }

    /** Draws the activity's window into target/name.png. */
    public static File save(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
