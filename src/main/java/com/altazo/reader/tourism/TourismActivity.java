/*
 * Shows the tourism entries stored in the local database for the session's language as a list,
 * filtered by a department spinner and a liked-only switch, and lets the search box narrow the
 * shown rows further through the adapter's filter. Spinner and switch changes both go through
 * filterData, which builds extra SQL conditions and calls loadData. loadData refills the list that
 * the adapter also holds and then notifies the adapter. When the first, unfiltered load finds no
 * rows, syncData fetches the two tourism tables from the server and recreates the activity so that
 * onCreate loads again.
 */
package com.altazo.reader.tourism;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altazo.reader.R;
import com.altazo.reader.classes.Session;
import com.altazo.reader.database.MyDatabase;
import com.altazo.reader.rest.APICallBack;
import com.altazo.reader.rest.APIFunction;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

public class TourismActivity extends AppCompatActivity {

    MyDatabase dbHandler;
    /**
     * Language code read once in onCreate and put into the language condition of every query.
     */
    String langCode;
    /**
     * Passed to the adapter as the same instance, so loadData changes what the adapter shows by
     * clearing and refilling this list and then notifying the adapter.
     */
    private List<Tourism> tourismList = new ArrayList<>();
    private TourismAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tourism);

        setTitle(R.string.tourism);

        // Night mode only changes the action bar colour here; the flag is read from Session with
        // false as the default.
        boolean NightMode = Session.ReadBoolean(getApplicationContext(), "NightMode", false);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            if (NightMode)
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary_dark)));
        }

        dbHandler = new MyDatabase(getApplicationContext(), null, null, 1);
        langCode = Session.getLangCode(getApplicationContext());

        // Must exist before loadData runs, since loadData calls notifyDataSetChanged on it.
        mAdapter = new TourismAdapter(tourismList, dbHandler);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        final Switch fav_switch = findViewById(R.id.fav_switch);

        String[] deptItems = getResources().getStringArray(R.array.tourism_dept);
        ArrayAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, deptItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        final Spinner spinner = findViewById(R.id.deptName);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                // The switch state is read at selection time, so the department and liked filters
                // are applied together.
                boolean checked = fav_switch.isChecked();
                filterData(pos, checked);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        fav_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The current spinner position is kept when the switch changes, so toggling liked-only
            // does not drop the department filter.
            int pos = spinner.getSelectedItemPosition();
            if (isChecked) {
                fav_switch.setThumbDrawable(getResources().getDrawable(R.drawable.tourism_like_on));
            } else {
                fav_switch.setThumbDrawable(getResources().getDrawable(R.drawable.tourism_like_off));
            }
            filterData(pos, isChecked);
        });

        // A new instance starts with an empty list, so this runs on every creation, including
        // after the recreate done by syncData; only this unfiltered load may start a server sync.
        if (tourismList.size() == 0)
            loadData("", true);
    }

    /**
     * Position 0 of the department array adds no department condition, and any later position is
     * used as the tour_dept value itself. Each part begins with " And" because it is appended
     * after the language condition. For pos 2 with the switch on, the result is " And tour_dept=2
     * And tour_isLiked=1".
     */
    private void filterData(int pos, boolean checked) {
        String whereCondition = "";

        if (pos > 0)
            whereCondition = " And tour_dept=" + pos;
        if (checked)
            whereCondition += " And tour_isLiked=1";

        loadData(whereCondition, false);
    }

    private void loadData(String whereCondition, boolean isSync) {

        // Clearing and notifying first keeps the list from showing old rows during the query and
        // leaves it empty when nothing matches.
        tourismList.clear();
        mAdapter.notifyDataSetChanged();

        // Only rows in the current language
        String where = "Language_ID IN (Select _id FROM Languages Where Code='" + langCode + "') " + whereCondition;

        // The string handed to loadRows is the where clause with ORDER BY appended, so rows arrive
        // in _id order.
        String selectQuery = where + " ORDER BY _id";

        int id;
        String title, desc, icon, location, sound, dept;
        int isLiked;

        Cursor cursor = dbHandler.loadRows("tourism", selectQuery);

        if (cursor.getCount() > 0) {
            try {
                if (cursor.moveToFirst()) {
                    cursor.moveToFirst();
                    do {
                        id = cursor.getInt(cursor.getColumnIndex("_id"));
                        title = cursor.getString(cursor.getColumnIndex("tour_title"));
                        desc = cursor.getString(cursor.getColumnIndex("tour_desc"));
                        dept = cursor.getString(cursor.getColumnIndex("tour_dept"));
                        // The icon filename comes from a separate lookup in tourism_images by this
                        // row's _id, one query per row.
                        icon = dbHandler.getColumnValue("tourism_images", "img_file", "tour_id=" + id);
                        location = cursor.getString(cursor.getColumnIndex("tour_location"));
                        sound = cursor.getString(cursor.getColumnIndex("tour_audio"));
                        isLiked = cursor.getInt(cursor.getColumnIndex("tour_isLiked"));

                        Tourism tourism = new Tourism(this, id, title, desc, icon, location, sound, dept, isLiked);

                        tourismList.add(tourism);
                    } while (cursor.moveToNext());
                }
            } catch (Exception ex) {
                // A failure on any row stops the loop; rows added before it stay in the list and
                // are shown by the finally block.
                Toast.makeText(getApplicationContext(), "Error fill tourism! " + ex.getMessage(), Toast.LENGTH_SHORT).show();
            } finally {
                cursor.close();
                mAdapter.notifyDataSetChanged();
            }
        } else if (isSync) {
            // Nothing matched on the first load, so the cursor is closed and the server sync gets
            // the same where clause, without the ORDER BY.
            cursor.close();
            syncData(where);
        } else {
            // For a filtered load with no rows, the list stays empty and only a message is shown.
            cursor.close();
            Toast.makeText(this, getString(R.string.not_found), Toast.LENGTH_SHORT).show();
        }
    }

    private void syncData(String where) {
        // Asks APIFunction to sync the tourism and tourism_images tables; the callback then checks
        // the local table again with the where clause from the empty load.
        APIFunction api = new APIFunction(this);
        String[] tables = new String[]{"tourism", "tourism_images"};

        api.syncDatabase(tables, new APICallBack() {
            @Override
            public void onSuccess(Object result) {
                Cursor cursor = dbHandler.loadRows("tourism", where);
                // Recreating only when rows now exist means the new onCreate finds data and does
                // not sync again; if there are still no rows, only a message is shown.
                if (cursor.getCount() > 0) {
                    cursor.close();
                    TourismActivity.this.recreate();
                } else {
                    cursor.close();
                    Toast.makeText(getApplicationContext(), getString(R.string.not_found), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable error) {
                Toast.makeText(getApplicationContext(), getString(R.string.error) + ": " + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Above API level 25 the base context is wrapped by Session.wrap with the stored language
        // code; on older levels it is wrapped by ViewPump instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
            super.attachBaseContext(Session.wrap(newBase, Session.getLangCode(newBase)));
        else
            super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like the back button, and the item is still passed to the superclass
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        final MenuItem search = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) search.getActionView();
        // Submit and every text change both run the adapter's filter, so the list narrows while
        // typing; returning true marks each event as handled.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                mAdapter.getFilter().filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mAdapter.getFilter().filter(newText);
                return true;
            }
        });

        // Returning true lets the inflated menu be shown.
        return true;
    }
}
