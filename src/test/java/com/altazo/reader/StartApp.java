package com.altazo.reader;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): runs the stand-in server, points the app at it, launches the dashboard under
 * Robolectric, prints the screen's visible texts and saves target/dashboard.png.
 * Not a test: run it with {@code mvn -q test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in server: " + TestSupport.useServer());
        // Android creates the manifest's providers when the app starts; Robolectric does not.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.altazo.reader.firebaseinitprovider");
        Activity activity = TestSupport.dashboard();

        View root = activity.getWindow().getDecorView();
        System.out.println("Title: " + activity.getTitle());
        printTexts(root);

        System.out.println("Screen saved: " + TestSupport.save(activity, "dashboard").getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
