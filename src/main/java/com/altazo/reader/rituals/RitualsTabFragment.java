/*
 * Fragment form of the ritual checklist used inside the tab pager: it lists one ritual's
 * Rituals_Details rows with a percentage bar, using the same load, toggle and reset flow as
 * RitualsDetailsActivity. The ritual id travels in the arguments bundle, so onCreateView can read
 * it even after the system recreates the fragment with the empty constructor. onResume reloads
 * everything except on the resume that directly follows view creation, which firstVisit marks.
 */
package com.altazo.reader.rituals;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altazo.reader.R;
import com.altazo.reader.database.MyDatabase;

import java.util.ArrayList;
import java.util.List;

public class RitualsTabFragment extends Fragment {
    /**
     * Set in onCreateView so that the onResume following it skips a second load of the same rows.
     */
    private boolean firstVisit;
    private String ritual_id;
    private TextView txt_progress;
    private ProgressBar progressBar;
    private MyDatabase dbHandler;
    private RitualAdapter mAdapter;

    private List<Ritual> ritualsList = new ArrayList<>();
    private int step = 25;
    private int progress = 0;

    private int pos, id;
    Context context;

    // Used by the system when it restores the fragment; the ritual id then comes from the arguments.
    public RitualsTabFragment() {
    }

    /**
     * count is kept as pos and ritual_id as id, but loading uses only the copy stored in the
     * arguments.
     */
    public RitualsTabFragment(int count, int ritual_id) {
        pos = count;
        this.id = ritual_id;
        Bundle args = new Bundle();
        args.putInt("ritual_id", ritual_id);
        setArguments(args);
        // context is set again from the inflated view in onCreateView, and that value is the one
        // the toasts and the database use.
        context = getActivity();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.activity_rituals, container, false);
        context = v.getContext();

        progressBar = v.findViewById(R.id.progressBar);
        txt_progress = v.findViewById(R.id.txt_progress);
        progress = 0;
        progressBar.setProgress(0);
        txt_progress.setText("0%");
        // Unlike the activity, the adapter here receives this fragment.
        mAdapter = new RitualAdapter(ritualsList, RitualsTabFragment.this);

        RecyclerView recyclerView = v.findViewById(R.id.recycler_view);
        GridLayoutManager mLayoutManager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        dbHandler = new MyDatabase(context, null, null, 1);

        // requireArguments throws if no arguments were set; the int is turned into a string for
        // the where clause and for parseInt on reset.
        ritual_id = Integer.toString(requireArguments().getInt("ritual_id"));
        mAdapter.ritual_id = ritual_id;

        fillRitualsList();
        ImageButton btn_rest = v.findViewById(R.id.btn_rest);
        btn_rest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same reset as the activity: the reload runs first, then progress is forced back
                // to 0%.
                dbHandler.updateRitualAll(Integer.parseInt(ritual_id), 0);
                ritualsList.clear();
                fillRitualsList();
                progress = 0;
                progressBar.setProgress(0);
                txt_progress.setText("0%");
            }
        });

        firstVisit = true;
        return v;
    }

    /**
     * Each toggle moves progress by one step; for example, 5 steps give step 20, so checking at
     * 40% shows 60%. Values below 0 clamp to 0, and only a positive step_id is written back.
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
    public void onResume() {
        super.onResume();

        // Later resumes, such as returning from another screen, clear and reload the list so that
        // stored changes show. Clearing first avoids doubled rows, because fillRitualsList
        // appends.
        if (firstVisit) {
            firstVisit = false;
        } else {
            progress = 0;
            progressBar.setProgress(0);
            txt_progress.setText("0%");
            ritualsList.clear();
            mAdapter.notifyDataSetChanged();
            fillRitualsList();
            progressBar.setProgress(progress);
            txt_progress.setText(progress + "%");
        }
    }

    /**
     * Appends rows in _id order and adds step for each completed row; 100 is divided as integers
     * before rounding, so 7 rows give step 14. Errors still close the cursor and refresh the
     * views, and an empty result only shows a toast.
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
                Toast.makeText(context, "Error fill rituals details! " + e.getMessage(), Toast.LENGTH_SHORT).show();
            } finally {
                db_query.close();
                mAdapter.notifyDataSetChanged();
                progressBar.setProgress(progress);
                txt_progress.setText(progress + "%");
            }
        } else {
            db_query.close();
            Toast.makeText(context, getString(R.string.not_found), Toast.LENGTH_SHORT).show();
        }
    }

}
