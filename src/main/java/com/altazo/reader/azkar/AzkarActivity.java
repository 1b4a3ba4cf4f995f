/*
 * Loads rows from the local Azkar table into a two-column grid, filtered to the language whose
 * Code matches Session's language. The where clause and its single argument are built once in
 * onCreate and kept in fields, so loadAzkar can rerun the same query from the sync callback. The
 * list is filled in place, and AzkarAdapter holds the same list object, so it only needs to be
 * notified. When the query returns nothing, APIFunction syncs the tables, and a successful
 * re-query triggers recreate(), which runs onCreate again against the filled tables.
 */
package com.altazo.reader.azkar;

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
import com.altazo.reader.classes.Session;
import com.altazo.reader.database.MyDatabase;
import com.altazo.reader.rest.APICallBack;
import com.altazo.reader.rest.APIFunction;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of azkar in the current language, optionally narrowed by the "where" extra (such as
 * "azkar_type=2"). If nothing matches, both azkar tables are synced and the activity is rebuilt.
 */
public class AzkarActivity extends AppCompatActivity {

    private AzkarAdapter mAdapter;
    /**
     * mAdapter shares this list by reference, so the grid gets its rows when entries are added
     * here and notifyDataSetChanged is called.
     */
    private List<Azkar> azkarList = new ArrayList<>();
    private MyDatabase dbHandler;
    /**
     * loadAzkar places this text after "Where", and its single ? is bound from whereArgs. Any
     * extra text appended to it must therefore not add placeholders.
     */
    private String where;
    private String[] whereArgs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_azkar);
        // A "title" extra replaces the default screen title.
        String title = getIntent().getStringExtra("title");
        if (title != null)
            setTitle(title);
        else
            setTitle(R.string.screen_azkar);
        boolean nightModeFlag = Session.ReadBoolean(getApplicationContext(), "NightMode", false);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            if (nightModeFlag)
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary_dark)));
        }
        mAdapter = new AzkarAdapter(azkarList);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);

        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        dbHandler = new MyDatabase(getApplicationContext(), null, null, 1);
        // Rows of the language whose Code is the current language code.
        where = "Language_ID IN (Select _id FROM Languages Where Code=?) ";
        whereArgs = new String[]{Session.getLangCode(getApplicationContext())};
        String extraWhere = getIntent().getStringExtra("where");
        // Example: the extra "azkar_type=2" with language "en" gives Language_ID IN (Select _id
        // FROM Languages Where Code=?)  And azkar_type=2, with ? bound to en.
        if (extraWhere != null && extraWhere.length() > 0)
            where += " And " + extraWhere;
        Cursor cursor = loadAzkar();

        // The row count decides between filling the grid now and syncing first.
        if (cursor.getCount() > 0) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        int id = cursor.getInt(cursor.getColumnIndex("_id"));
                        String name = cursor.getString(cursor.getColumnIndex("azkar_name"));
                        String image = cursor.getString(cursor.getColumnIndex("azkar_image"));
                        int azkar_type = cursor.getInt(cursor.getColumnIndex("azkar_type"));
                        azkarList.add(new Azkar(id, name, image, azkar_type));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                // Rows added before the exception are kept, and the finally still closes the
                // cursor and notifies the adapter.
                Toast.makeText(getApplicationContext(), "Error fill azkar! " + e.getMessage(), Toast.LENGTH_SHORT).show();
            } finally {
                cursor.close();
                // The adapter is notified once after the loop rather than per row, so the grid
                // redraws once.
                mAdapter.notifyDataSetChanged();
            }

        } else {
            // Closed before the async sync; the callback opens a fresh cursor through loadAzkar.
            cursor.close();
            // Runs only when nothing matches locally.
            String[] tables = {"Azkar", "Azkar_Details"};
            // Both tables are requested, although this screen itself reads only Azkar.
            new APIFunction(AzkarActivity.this).syncDatabase(tables, new APICallBack() {
                @Override
                public void onSuccess(Object o) {
                    // recreate() runs only when rows now exist, so an empty sync cannot loop.
                    Cursor cursor = loadAzkar();
                    int count = cursor.getCount();
                    cursor.close();
                    if (count > 0) {
                        recreate();
                    } else
                        Toast.makeText(getApplicationContext(), getString(R.string.not_found), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(Throwable e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.error) + ": " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private Cursor loadAzkar() {
        // The language code is bound as an argument, while where is joined into the SQL text.
        // ORDER BY _id keeps the grid order the same on the first load and after recreate().
        return dbHandler.getReadableDatabase().rawQuery("Select * FROM Azkar Where " + where + " ORDER BY _id", whereArgs);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            super.attachBaseContext(Session.wrap(newBase, Session.getLangCode(newBase)));
        } else {
            super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow acts like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
