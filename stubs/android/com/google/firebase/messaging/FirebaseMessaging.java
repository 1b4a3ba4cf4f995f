package com.google.firebase.messaging;

// Stand-in for Firebase's FirebaseMessaging (the real SDK needs Google's servers), written from
// the callers in this app: a subscription is recorded in the app's preferences.

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {

    // The same file as the FirebaseInstanceId stand-in.
    private static final String PREFERENCES = "com.google.firebase.local";

    private static FirebaseMessaging instance;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null)
            instance = new FirebaseMessaging();
        return instance;
    }

    /** Adds the topic to the string set "topics"; fails when FirebaseApp is not initialized. */
    public synchronized Task<Void> subscribeToTopic(String topic) {
        SharedPreferences prefs;
        try {
            prefs = FirebaseApp.getInstance().getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        } catch (IllegalStateException e) {
            return Tasks.forException(e);
        }
        Set<String> topics = new HashSet<>(prefs.getStringSet("topics", new HashSet<String>()));
        topics.add(topic);
        prefs.edit().putStringSet("topics", topics).apply();
        return Tasks.forResult(null);
    }
}
