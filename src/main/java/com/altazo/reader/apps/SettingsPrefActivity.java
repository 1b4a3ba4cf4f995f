/*
 * Hosts a framework PreferenceFragment that is placed straight into the activity's content view,
 * so the activity needs no layout of its own. The action bar gets an up button and, in night mode,
 * the dark colour. Like the app's other screens, it takes its language from attachBaseContext.
 */
package com.altazo.reader.apps;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.altazo.reader.R;
import com.altazo.reader.classes.Session;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * The settings of res/xml/preferences.xml: "Notification" (read by the prayer alarm) and
 * "NightMode" (read by the screens for their bar colour), kept in the default SharedPreferences
 * that Session reads.
 */
public class SettingsPrefActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.action_settings);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            if (Session.ReadBoolean(getApplicationContext(), "NightMode", false))
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary_dark)));
        }
        // After a configuration change the fragment manager restores the existing fragment, so a
        // new one is created only on a first start.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }

    /**
     * Static, so the system can rebuild it through its no-argument constructor when it restores
     * the fragment.
     */
    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // From API 26 the saved language is applied through Session.wrap; older versions get only
        // the ViewPump wrapper.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            super.attachBaseContext(Session.wrap(newBase, Session.getLangCode(newBase)));
        } else {
            super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
        }
    }
}
