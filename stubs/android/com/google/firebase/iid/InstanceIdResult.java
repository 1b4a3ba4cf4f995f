package com.google.firebase.iid;

// Stand-in for Firebase's InstanceIdResult (the real SDK needs Google's servers), written from
// the callers in this app.

public interface InstanceIdResult {

    String getToken();
}
