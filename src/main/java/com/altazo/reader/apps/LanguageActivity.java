/*
 * Builds a list of languages from the local Languages table in _id order, and a tap switches the
 * app's language. The rows are copied into HashMaps keyed name, _id and code. These maps feed the
 * SimpleAdapter and are read back by position in the click listener. The chosen code is written
 * through Session before the dashboard starts, so screens created afterwards read it in
 * attachBaseContext.
 */
package com.altazo.reader.apps;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.altazo.reader.R;
import com.altazo.reader.classes.Session;
import com.altazo.reader.database.MyDatabase;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the Languages rows. A tap saves that language's Code for Session.getLangCode and reopens
 * the dashboard, so it is shown in that language.
 */
public class LanguageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.languages_layout);
        setTitle(R.string.option_language);
        // Read once and reused for both the layout background and the action bar colour.
        boolean isNightMode = Session.ReadBoolean(getApplicationContext(), "NightMode", false);
        if (isNightMode) {
            RelativeLayout layout = findViewById(R.id.language_layout);
            layout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary_dark));
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            if (isNightMode)
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary_dark)));
        }

        // A handful of languages needs no search box.
        findViewById(R.id.inputSearch).setVisibility(View.GONE);
        // The ListView shows this view instead of rows whenever the adapter is empty, for example
        // when the Languages table has no rows.
        TextView emptyText = findViewById(R.id.empty);
        emptyText.setText(getString(R.string.not_found));
        ListView lv = findViewById(R.id.list_view);

        List<HashMap<String, String>> aList = new ArrayList<>();
        MyDatabase dbHandler = new MyDatabase(getApplicationContext(), null, null, 1);
        // The ordering travels inside the where text, so rows arrive in _id order and list
        // positions follow that order.
        Cursor c = dbHandler.loadRows("Languages", "1=1 ORDER BY _id");
        try {
            if (c.moveToFirst()) {
                do {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("name", c.getString(c.getColumnIndex("Name")));
                    map.put("_id", c.getString(c.getColumnIndex("_id")));
                    map.put("code", c.getString(c.getColumnIndex("Code")));
                    aList.add(map);
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }

        // from[i] is bound to to[i], so each row view also receives the _id and code in lang_id
        // and lang_code, besides the name.
        String[] from = new String[]{"name", "_id", "code"};
        int[] to = new int[]{R.id.lang_name, R.id.lang_id, R.id.lang_code};
        lv.setAdapter(new SimpleAdapter(this, aList, R.layout.main_list_row, from, to));
        lv.setEmptyView(emptyText);

        lv.setOnItemClickListener((parent, itemClicked, position, id) -> {
            // position indexes aList directly because the adapter was built from that same
            // unfiltered list. The code is written before the dashboard starts so that its
            // attachBaseContext reads the new value.
            Session.Write(getApplicationContext(), Session.LANG_CODE, aList.get(position).get("code"));
            // The dashboard and any screen above it are rebuilt in the chosen language.
            Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // finish() removes this screen as well, in case it does not sit above the dashboard
            // being cleared.
            finish();
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Below API 26 only ViewPump wraps the context; the saved language is applied by
        // Session.wrap on newer versions only.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            super.attachBaseContext(Session.wrap(newBase, Session.getLangCode(newBase)));
        } else {
            super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
        }
    }
}
