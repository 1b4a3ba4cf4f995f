/*
 * Keeps one Volley request queue, built lazily on the application context and shared by every
 * caller. getInstance is synchronized, so concurrent first calls make one queue, and a call from a
 * different application stops the old queue and builds a new one.
 */
package com.altazo.reader.database;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue per application (a new application, as in each test run, gets a new
 * queue).
 */
public class VolleySingleton {
    private static VolleySingleton instance;
    private Context appContext;
    private RequestQueue requestQueue;

    private VolleySingleton(Context context) {
        // The application context is held instead of the caller's, so a static instance does not
        // keep an activity alive.
        appContext = context.getApplicationContext();
        requestQueue = Volley.newRequestQueue(appContext);
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            if (instance != null)
                instance.requestQueue.stop();
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
