/*
 * Displays one stored HTML text block on a screen with an up button, reading it from the local
 * Site_Content table through MyDatabase in the language Session reports. onCreate binds txtContent
 * before initContent runs, because the local read and both asynchronous sync callbacks write into
 * that view. When the row is missing, at most one Site_Content sync runs through APIFunction, and
 * its response re-enters initContent with the retry flag set. The failure callback and the offline
 * case go straight to the not-found text.
 */
package com.altazo.reader.apps;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;
import com.altazo.reader.R;
import com.altazo.reader.classes.Session;
import com.altazo.reader.database.MyDatabase;
import com.altazo.reader.rest.APIFunction;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the Site_Content row "fatwa" in the current language (content_value_ar for Arabic, else
 * content_value_en). If the row is missing and the device is online, Site_Content is synced once
 * and the row is read again.
 */
public class FatwaActivity extends AppCompatActivity {

    private TextView txtContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fatwa);
        setTitle(R.string.screen_fatwa);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // Night mode recolours only the action bar here; the layout keeps the background its
            // XML gives it.
            if (Session.ReadBoolean(getApplicationContext(), "NightMode", false))
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary_dark)));
        }

        txtContent = findViewById(R.id.txtContent);
        initContent(false);
    }

    /**
     * Reads the row from the local table. Without it, and online, it syncs the table and calls
     * itself with true, so the sync runs at most once.
     */
    private void initContent(boolean check_after_attempt) {
        // Each call opens its own helper, and the finally below closes the cursor whether or not a
        // row was found.
        MyDatabase db = new MyDatabase(this, null, null, 1);
        Cursor cursor = db.getReadableDatabase().rawQuery("Select * FROM Site_Content Where content_name=?", new String[]{"fatwa"});
        try {
            if (cursor.moveToFirst()) {
                // Any code other than exactly "ar" falls back to the English column, so "fr" reads
                // content_value_en.
                String column = Session.getLangCode(getApplicationContext()).equals("ar") ? "content_value_ar" : "content_value_en";
                String content = cursor.getString(cursor.getColumnIndex(column));
                // The cell holds HTML rendered by Html.fromHtml; a null cell shows an empty text
                // rather than the not-found string.
                txtContent.setText(content != null ? Html.fromHtml(content) : "");
                return;
            }
        } finally {
            cursor.close();
        }

        // Trace: on the first call with no row and a connection, the sync starts. Its response
        // calls initContent(true), and if the row is still absent this test fails on the flag, so
        // the not-found text is shown instead of a second sync.
        if (Session.CheckConnectivityStatus(getApplicationContext()) && !check_after_attempt) {
            new APIFunction(getApplicationContext()).syncTable("Site_Content", "1=1", new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // Retrofit calls onResponse for any HTTP response, error statuses included, so
                    // the second local read decides what is shown.
                    initContent(true);
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    txtContent.setText(R.string.not_found);
                }
            });
        } else
            txtContent.setText(R.string.not_found);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // From API 26 Session.wrap applies the saved language; below that only the ViewPump
        // wrapper is applied here.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            super.attachBaseContext(Session.wrap(newBase, Session.getLangCode(newBase)));
        } else {
            super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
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
}
