package com.google.firebase.iid;

// Stand-in for Firebase's FirebaseInstanceId (the real SDK needs Google's servers), written from
// the callers in this app: the token is a random id made once and kept in the app's preferences.

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {

    // The same file as the FirebaseMessaging stand-in.
    private static final String PREFERENCES = "com.google.firebase.local";

    private static FirebaseInstanceId instance;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null)
            instance = new FirebaseInstanceId();
        return instance;
    }

    /** Fails with IllegalStateException when FirebaseApp has not been initialized. */
    public synchronized Task<InstanceIdResult> getInstanceId() {
        SharedPreferences prefs;
        try {
            prefs = FirebaseApp.getInstance().getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        } catch (IllegalStateException e) {
            return Tasks.forException(e);
        }
        String saved = prefs.getString("token", null);
        if (saved == null) {
            saved = UUID.randomUUID().toString();
            prefs.edit().putString("token", saved).apply();
        }
        final String token = saved;
        return Tasks.<InstanceIdResult>forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        });
    }
}
