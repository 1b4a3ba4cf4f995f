package com.altazo.reader.rest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.altazo.reader.classes.Session;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit client of the app's server, rebuilt when the server setting changes.
 */
public class APIClient {

    public static final String BASE_URL = "https://reader-api.example/mobile/";

    private static Retrofit retrofit;
    private static String retrofitUrl;

    public static synchronized Retrofit getClient(Context context) {
        String url = Session.ServerUrl(context, BASE_URL);
        if (retrofit == null || !url.equals(retrofitUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    // Callbacks touch views: deliver them on the main thread, as Retrofit does on a device.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            retrofitUrl = url;
        }
        return retrofit;
    }
}
