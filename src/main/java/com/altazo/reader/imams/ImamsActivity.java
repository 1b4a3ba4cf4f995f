/*
 * Shows today's prayers and imams in two tabs, each a RecyclerView page in a ViewPager. meccaList
 * and medinaList are filled in place by fillList, and each adapter reads its list directly. On
 * creation the prayers_schedule_dates rows are counted. When there are none, syncData fetches the
 * tables and loadData runs on success; otherwise loadData runs at once. A zero total from loadData
 * shows a not-found toast.
 */
package com.altazo.reader.imams;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.altazo.reader.R;
import com.altazo.reader.classes.Session;
import com.altazo.reader.database.MyDatabase;
import com.altazo.reader.rest.APICallBack;
import com.altazo.reader.rest.APIFunction;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Today's prayers with their imams, in two tabs: Mecca (schedule_dept 1) and Medina
 * (schedule_dept 2). If the prayers tables have no rows, they are synced and the lists reloaded.
 */
public class ImamsActivity extends AppCompatActivity {

    private MyDatabase dbHandler;
    private List<String[]> meccaList = new ArrayList<>();
    private List<String[]> medinaList = new ArrayList<>();
    private ImamAdapter meccaAdapter, medinaAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imams2);
        setTitle(R.string.imams_title);

        // Night mode is a stored preference, false by default, and darkens both the layout and the
        // action bar.
        boolean NightMode = Session.ReadBoolean(getApplicationContext(), "NightMode", false);
        if (NightMode) {
            ((RelativeLayout) findViewById(R.id.main_layout)).setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary_dark));
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            if (NightMode)
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary_dark)));
        }

        dbHandler = new MyDatabase(getApplicationContext(), null, null, 1);
        // The adapters keep these exact list objects, so the lists may only be mutated, never
        // reassigned.
        meccaAdapter = new ImamAdapter(meccaList);
        medinaAdapter = new ImamAdapter(medinaList);

        // One list page per tab: index 0 Mecca, index 1 Medina.
        final RecyclerView[] pages = {newPage(meccaAdapter), newPage(medinaAdapter)};
        final String[] titles = {getString(R.string.txt_mecca), getString(R.string.txt_medina)};

        ViewPager viewPager = findViewById(R.id.pager);
        // The two pages are built once and kept. instantiateItem adds the same RecyclerView back
        // after destroyItem removed it, and returns it as its own key, which is why
        // isViewFromObject compares identity.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // The tab captions come from getPageTitle, in page order.
        tabLayout.setupWithViewPager(viewPager);

        // The count arrives as text, and a blank or "0" result counts as empty. Only an empty
        // dates table triggers a sync; dates with none for today just give the toast.
        String datesCount = dbHandler.getColumnValue("prayers_schedule_dates", "Count(_id)", "1=1");
        if (datesCount.trim().length() == 0 || datesCount.trim().equals("0"))
            syncData();
        else if (loadData() == 0)
            Toast.makeText(getApplicationContext(), getString(R.string.not_found), Toast.LENGTH_SHORT).show();
    }

    private RecyclerView newPage(ImamAdapter adapter) {
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    /**
     * Fills both lists with today's rows and returns how many rows were loaded in all.
     */
    private int loadData() {
        // The date is text in yyyy-MM-dd form, which sorts in date order, so BETWEEN and the
        // equality test in the query work as long as the stored dates use the same form.
        String today = Session.getCurrentShortDate();
        String langCode = Session.getLangCode(getApplicationContext());
        fillList(meccaList, 1, today, langCode);
        fillList(medinaList, 2, today, langCode);
        meccaAdapter.notifyDataSetChanged();
        medinaAdapter.notifyDataSetChanged();
        // Example: 5 Mecca rows and 0 Medina rows return 5, so no toast is shown.
        return meccaList.size() + medinaList.size();
    }

    /**
     * Today's prayers of one department's schedule, with the prayer name translated into the
     * current language when a translation exists, and the imam's name in Arabic or English.
     */
    private void fillList(List<String[]> list, int dept, String today, String langCode) {
        list.clear();
        // LEFT JOINs keep a prayer when it has no translation in this language or no imam. The
        // four ? are filled in order with the language code, the department, and today twice.
        String query = "Select p.prayer_name, t.tans_text, i.imam_name_ar, i.imam_name_en"
                + " FROM prayers_schedule_dates d"
                + " INNER JOIN prayers_schedule s ON s._id = d.schedule_id"
                + " INNER JOIN prayers p ON p._id = d.prayer_id"
                + " LEFT JOIN prayer_translation t ON t.prayer_id = p._id"
                + " And t.lang_id IN (Select _id FROM Languages Where Code=?)"
                + " LEFT JOIN prayers_imams i ON i._id = d.imam_id"
                + " Where s.schedule_dept=? And ? BETWEEN s.schedule_start_date And s.schedule_end_date"
                + " And d.prayer_date=?"
                + " ORDER BY p._id, d._id";
        SQLiteDatabase db = dbHandler.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{langCode, String.valueOf(dept), today, today});
        try {
            if (cursor.moveToFirst()) {
                do {
                    String prayerName = cursor.getString(1);
                    // Falls back to the untranslated prayer name in column 0 when there is no
                    // translation or it is blank.
                    if (prayerName == null || prayerName.trim().length() == 0)
                        prayerName = cursor.getString(0);
                    String imamAr = cursor.getString(2);
                    String imamEn = cursor.getString(3);
                    // "ar" picks the Arabic name and any other code picks the English one.
                    String imamName = langCode.equals("ar") ? imamAr : imamEn;
                    // Falls back to the other name when this language's one is missing.
                    if (imamName == null || imamName.trim().length() == 0)
                        imamName = langCode.equals("ar") ? imamEn : imamAr;
                    // A missing name in both languages becomes an empty string.
                    list.add(new String[]{prayerName, imamName == null ? "" : imamName});
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            // On an error the list keeps the rows added before it, and the toast shows the
            // message.
            Toast.makeText(getApplicationContext(), "Error fill imams! " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            cursor.close();
            // The second fillList call in loadData asks dbHandler for the database again after
            // this close.
            db.close();
        }
    }

    /**
     * Syncs the five prayers tables, then reloads the lists once; an empty result ends with a
     * toast, so the sync does not repeat.
     */
    private void syncData() {
        // These are the five tables the query joins; Languages is read but not synced here.
        String[] tables = {"prayers", "prayers_imams", "prayer_translation", "prayers_schedule", "prayers_schedule_dates"};
        new APIFunction(ImamsActivity.this).syncDatabase(tables, new APICallBack() {
            @Override
            public void onSuccess(Object o) {
                if (loadData() == 0)
                    Toast.makeText(getApplicationContext(), getString(R.string.not_found), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(getApplicationContext(), getString(R.string.error) + ": " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Above API 25 the context is given the saved or device language, plus ViewPump via
        // Session.wrap. On older versions only ViewPump is applied, so the language is not forced
        // there.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
            super.attachBaseContext(Session.wrap(newBase, Session.getLangCode(newBase)));
        else
            super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow acts as back, and the super result is still returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
