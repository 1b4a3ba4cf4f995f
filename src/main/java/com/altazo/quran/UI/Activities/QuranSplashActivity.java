package com.altazo.quran.UI.Activities;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.altazo.quran.R;

import java.util.Locale;

/**
 * The Quran part's splash: its logo and title, in the language set in langCode before the start.
 */
public class QuranSplashActivity extends AppCompatActivity {

    public static String langCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quran_splash);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The strings and layout direction follow langCode, when it was set.
        if (langCode != null && langCode.length() > 0) {
            Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
            configuration.setLocale(new Locale(langCode));
            super.attachBaseContext(newBase.createConfigurationContext(configuration));
        } else
            super.attachBaseContext(newBase);
    }
}
