/*
 * Shows the rituals for the current language as a two-column grid, using AzkarAdapter in its
 * rituals mode. Rows are read in name order, and every row with ritual_type 1 collapses into a
 * single entry that carries the hajj string and the ID of the first such row. When the table has
 * no rows for the language, the Rituals and Rituals_Details tables are synced from the server. The
 * activity is then recreated so onCreate runs again on the new data.
 */
package com.altazo.reader.rituals;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altazo.reader.R;
import com.altazo.reader.azkar.Azkar;
import com.altazo.reader.azkar.AzkarAdapter;
import com.altazo.reader.classes.Session;
import com.altazo.reader.database.MyDatabase;
import com.altazo.reader.rest.APICallBack;
import com.altazo.reader.rest.APIFunction;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

public class RitualsActivity extends AppCompatActivity {

    private AzkarAdapter mAdapter;
    private List<Azkar> ritualsList = new ArrayList<>();
    private MyDatabase dbHandler;
    /**
     * Kept as a field so the sync callback can re-query with the same language filter.
     */
    private String where;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_azkar);
        setTitle(R.string.rituals);
        boolean nightModeFlag = Session.ReadBoolean(getApplicationContext(), "NightMode", false);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            if (nightModeFlag)
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary_dark)));
        }
        mAdapter = new AzkarAdapter(ritualsList);
        // Set before any rows are added, so the first notifyDataSetChanged already binds in
        // rituals mode.
        mAdapter.isRituals=true;
        RecyclerView recyclerView = findViewById(R.id.recycler_view);

        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        dbHandler = new MyDatabase(getApplicationContext(), null, null, 1);
        where = "Language_ID IN (Select _id FROM Languages Where Code='" + Session.getLangCode(getApplicationContext()) + "') ";
        String orderBy = "ritual_name";
        Cursor cursor = dbHandler.loadRows("Rituals", where + " ORDER BY " + orderBy);

        if (cursor.getCount() > 0) {
            try {
                if (cursor.moveToFirst()) {
                    cursor.moveToFirst();
                    boolean isHajjAdded = false;
                    do {
                        int id = cursor.getInt(cursor.getColumnIndex("_id"));
                        String name = cursor.getString(cursor.getColumnIndex("ritual_name"));
                        String image = cursor.getString(cursor.getColumnIndex("ritual_image"));
                        int ritual_type = cursor.getInt(cursor.getColumnIndex("ritual_type"));
                        // Hajj rituals are shown as a single entry
                        if (ritual_type == 1) {
                            if (isHajjAdded)
                                continue;
                            name = getString(R.string.hajj);
                            isHajjAdded = true;
                        }
                        Azkar ritual = new Azkar(id, name, image, ritual_type);
                        ritualsList.add(ritual);
                    } while
                    (cursor.moveToNext());
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Error fill rituals! " + e.getMessage(), Toast.LENGTH_SHORT).show();
            } finally {
                cursor.close();
                // refreshing recycler view
                mAdapter.notifyDataSetChanged();
            }

        } else {
            cursor.close();
            // Both tables are fetched together so the detail rows exist when a ritual is opened
            // later.
            String[] tables = {"Rituals", "Rituals_Details"};
            new APIFunction(RitualsActivity.this).syncDatabase(tables, new APICallBack() {
                @Override
                public void onSuccess(Object o) {
                    // This query has no ORDER BY because it only checks that rows now exist;
                    // recreate() builds the sorted list again.
                    Cursor cursor = dbHandler.loadRows("Rituals", where);
                    if (cursor.getCount() > 0) {
                        recreate();
                    } else
                        Toast.makeText(getApplicationContext(), getString(R.string.not_found), Toast.LENGTH_SHORT).show();
                    cursor.close();
                }

                @Override
                public void onError(Throwable e) {
                    // The grid stays empty and only the error text is shown; no retry happens
                    // here.
                    Toast.makeText(getApplicationContext(), getString(R.string.error) + ": " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /*
     * Translator method for changing the current Language from Settings
     * */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Above API 25 the locale from Session is applied to the base context; older versions get
        // the ViewPump wrapper instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            super.attachBaseContext(Session.wrap(newBase, Session.getLangCode(newBase)));
        } else {
            super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
