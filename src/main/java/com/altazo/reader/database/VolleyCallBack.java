package com.altazo.reader.database;

/**
 * Callback used when loading data from the server by Volley
 */
public interface VolleyCallBack {
    void onSuccess();
}
