/*
 * Shows one ritual's steps as a single-column checklist with a percentage bar, loaded from the
 * Rituals_Details rows that match the ritual_id intent extra. fillRitualsList appends the rows and
 * adds one step to progress for each completed row, and updateProgress moves that total as steps
 * are toggled and stores the change. The reset button and onRestart empty ritualsList first,
 * because fillRitualsList only appends and never zeroes progress.
 */
package com.altazo.reader.rituals;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altazo.reader.R;
import com.altazo.reader.classes.Session;
import com.altazo.reader.database.MyDatabase;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

public class RitualsDetailsActivity extends AppCompatActivity {
    private String ritual_id;
    private TextView txt_progress;
    private ProgressBar progressBar;
    private MyDatabase dbHandler;
    private RitualAdapter mAdapter;
    private List<Ritual> ritualsList = new ArrayList<>();
    /**
     * Percentage that one step is worth; fillRitualsList replaces the starting 25 with 100 divided
     * by the row count.
     */
    private int step = 25;
    private int progress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rituals);

        // The intent must carry ritual_name and ritual_id extras; with no extras at all,
        // getExtras() returns null and this line throws.
        setTitle(getIntent().getExtras().getString("ritual_name"));
        boolean NightMode = Session.ReadBoolean(getApplicationContext(), "NightMode", false);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            if (NightMode) {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary_dark)));
            }
        }
        progressBar = findViewById(R.id.progressBar);
        txt_progress = findViewById(R.id.txt_progress);
        progress = 0;
        progressBar.setProgress(0);
        txt_progress.setText("0%");
        mAdapter = new RitualAdapter(ritualsList, null);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        dbHandler = new MyDatabase(getApplicationContext(), null, null, 1);

        // Spliced into the SQL where clause and parsed with Integer.parseInt on reset, so it must
        // be a numeric string.
        ritual_id = (getIntent().getExtras().getString("ritual_id"));
        mAdapter.ritual_id = ritual_id;

        fillRitualsList();
        ImageButton btn_rest = findViewById(R.id.btn_rest);
        btn_rest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes 0 for the whole ritual and then reloads; progress is zeroed after the
                // reload, so the bar reads 0% whatever the reloaded rows added.
                dbHandler.updateRitualAll(Integer.parseInt(ritual_id), 0);
                ritualsList.clear();
                fillRitualsList();
                progress = 0;
                progressBar.setProgress(0);
                txt_progress.setText("0%");
            }
        });

    }

    /**
     * With 4 steps (step 25) and 50% shown, checking gives 75 and unchecking gives 25; a result
     * below 0 is clamped to 0. The new state is stored as 1 or 0 only when step_id is positive.
     */
    public void updateProgress(boolean checked, int step_id) {
        if (checked) progress += step;
        else progress -= step;

        if (progress < 0) progress = 0;
        progressBar.setProgress(progress);
        txt_progress.setText(progress + "%");

        if (step_id > 0) dbHandler.updateRitualStep(step_id, checked ? 1 : 0);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        progress = 0;
        progressBar.setProgress(0);
        txt_progress.setText("0%");
        ritualsList.clear();
        mAdapter.notifyDataSetChanged();
        fillRitualsList();
        progressBar.setProgress(progress);
        txt_progress.setText(progress + "%");
    }

    /**
     * Rows come in _id order. Integer division happens before Math.round, so 3 rows give step 33
     * and all three completed show 99%. If reading fails, the rows added so far stay in the list
     * and the finally block still shows them; with no rows, only a not-found toast appears.
     */
    private void fillRitualsList() {
        String where = "ritual_id=" + ritual_id;
        Cursor db_query = dbHandler.loadRows("Rituals_Details", where + " ORDER BY _id");
        if (db_query.getCount() > 0) {
            try {
                step = Math.round(100 / db_query.getCount());
                if (db_query.moveToFirst()) {
                    db_query.moveToFirst();
                    do {
                        int id = db_query.getInt(db_query.getColumnIndex("_id"));
                        String step_name = db_query.getString(db_query.getColumnIndex("step_name"));
                        String step_image = db_query.getString(db_query.getColumnIndex("step_image"));
                        int step_is_completed = db_query.getInt(db_query.getColumnIndex("step_is_completed"));
                        String step_details_list = db_query.getString(db_query.getColumnIndex("step_details_list"));

                        Ritual ritual = new Ritual(id, step_name, step_image, step_is_completed == 1, step_details_list);
                        ritualsList.add(ritual);
                        if (step_is_completed == 1) {
                            progress += step;
                        }
                    } while (db_query.moveToNext());
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Error fill rituals details! " + e.getMessage(), Toast.LENGTH_SHORT).show();
            } finally {
                db_query.close();
                mAdapter.notifyDataSetChanged();
                progressBar.setProgress(progress);
                txt_progress.setText(progress + "%");
            }
        } else {
            db_query.close();
            Toast.makeText(getApplicationContext(), getString(R.string.not_found), Toast.LENGTH_SHORT).show();
        }
    }


    // Wraps the context with the chosen language, or with ViewPump on older versions
    @Override
    protected void attachBaseContext(Context newBase) {
        // N_MR1 is API level 25, so the language wrap applies from API 26 on.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            super.attachBaseContext(Session.wrap(newBase, Session.getLangCode(newBase)));
        } else {
            super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow enabled in onCreate acts as back, and the call then still reaches
                // the superclass.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
