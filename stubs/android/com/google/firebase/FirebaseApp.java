package com.google.firebase;

// Stand-in for Firebase's FirebaseApp (the real SDK needs Google's servers), written for the
// stand-ins beside it: it only keeps the application context. FirebaseInitProvider sets it when
// the app starts; a test may call initializeApp itself, as with the real SDK.

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        // A new application (each Robolectric test starts one) replaces the kept context.
        if (instance == null || instance.context != context.getApplicationContext())
            instance = new FirebaseApp(context.getApplicationContext());
        return instance;
    }

    /** Throws IllegalStateException when initializeApp has not run. */
    public static synchronized FirebaseApp getInstance() {
        if (instance == null)
            throw new IllegalStateException("Default FirebaseApp is not initialized. Call FirebaseApp.initializeApp(Context) first.");
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
