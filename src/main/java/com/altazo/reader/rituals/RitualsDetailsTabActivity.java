/*
 * Builds one tab per ritual of type 1 in the session's language, ordered by name, and pages
 * between them with RitualsPagerAdapter. Each tab is tagged with its Rituals row _id, which the
 * adapter reads back to create that tab's fragment. All tabs must be added before the adapter is
 * made, because it counts them only once, at construction. Tab clicks move the pager and pager
 * swipes move the tabs, through the two listeners.
 */
package com.altazo.reader.rituals;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.altazo.reader.R;
import com.altazo.reader.classes.Session;
import com.altazo.reader.database.MyDatabase;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class RitualsDetailsTabActivity extends AppCompatActivity {
    String mecca_imams, medina_imams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imams2);
        // Requires a ritual_name intent extra; only the title uses it.
        setTitle(getIntent().getExtras().getString("ritual_name"));

        boolean NightMode = Session.ReadBoolean(getApplicationContext(), "NightMode", false);

        // Night mode recolors both the root layout and the action bar here.
        if (NightMode) {
            ((RelativeLayout) findViewById(R.id.main_layout)).setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary_dark));
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            if (NightMode) {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary_dark)));
            }
        }

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

//        Fill Tabs
        MyDatabase dbHandler = new MyDatabase(getApplicationContext(), null, null, 1);
        // The language code from Session is concatenated into the subquery, so only Rituals rows
        // whose Language_ID belongs to the Languages row with that Code are selected.
        String where = "ritual_type=1 AND ";
        where += "Language_ID IN (Select _id FROM Languages Where Code='" + Session.getLangCode(getApplicationContext()) + "') ";
        Cursor db_query = dbHandler.loadRows("Rituals", where + " ORDER BY ritual_name");
        // With no matching rows the cursor is only closed and no toast is shown, leaving zero tabs
        // and a pager with no pages.
        if (db_query.getCount() > 0) {
            try {
                if (db_query.moveToFirst()) {
                    db_query.moveToFirst();
                    do {
                        int id = db_query.getInt(db_query.getColumnIndex("_id"));
                        String ritual_name = db_query.getString(db_query.getColumnIndex("ritual_name"));

                        // The tag holds the integer _id; RitualsPagerAdapter turns it back into a
                        // number through toString and Integer.parseInt.
                        tabLayout.addTab(tabLayout.newTab().setText(ritual_name).setTag(id));
                    } while (db_query.moveToNext());
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Error fill rituals! " + e.getMessage(), Toast.LENGTH_SHORT).show();
            } finally {
                db_query.close();
            }
        } else {
            db_query.close();
        }

        final ViewPager viewPager = findViewById(R.id.pager);
        // Created after the loop so that its stored tab count includes every tab just added.
        final RitualsPagerAdapter adapter = new RitualsPagerAdapter(getSupportFragmentManager(), tabLayout);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Pairs with the page-change listener above, so tabs and pages follow each other in both
        // directions.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    // Wraps the context with the chosen language, or with ViewPump on older versions
    @Override
    protected void attachBaseContext(Context newBase) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            super.attachBaseContext(Session.wrap(newBase, Session.getLangCode(newBase)));
        } else {
            super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
