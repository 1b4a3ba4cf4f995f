/*
 * Plays a YouTube video in a WebView by loading the embed page for the id extra, with the title
 * extra as the screen title. The screen takes the saved language and night-mode action-bar colour,
 * and the WebView is destroyed with the activity.
 */
package com.altazo.reader.live;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.altazo.reader.R;
import com.altazo.reader.classes.Session;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Plays a live video: a WebView on the YouTube embed page of the "id" extra, titled by the
 * "title" extra.
 */
public class YouTubePlayerActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);
        setTitle(getIntent().getStringExtra("title"));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            if (Session.ReadBoolean(getApplicationContext(), "NightMode", false))
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary_dark)));
        }

        webView = findViewById(R.id.web_view);
        // The embed page's player runs on JavaScript, so it would not play without this.
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link loads inside this WebView instead of opening a browser
        // app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("https://www.youtube.com/embed/" + getIntent().getStringExtra("id"));
    }

    @Override
    protected void onDestroy() {
        // Stops the playback with the screen.
        webView.destroy();
        // The WebView is destroyed before the super call, while the activity still holds it.
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Same language handling as the other screens: forced above API 25, ViewPump only below.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
            super.attachBaseContext(Session.wrap(newBase, Session.getLangCode(newBase)));
        else
            super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
