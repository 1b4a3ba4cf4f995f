/*
 * Walks the user through one ritual step at a time, showing each line of a step's details as its
 * own swipeable page. onCreate reads the Rituals_Details rows for the ritual_id extra into a
 * cursor that stays open for the activity's life. It then finds the starting row and adds the
 * completed share to the progress bar. fillSteps moves that cursor to a row and rebuilds the pager
 * for it, and the page callback reads the cursor position to label the Next button. The Next
 * handler branches on that label to page forward, mark the step done and advance, or mark it done
 * and finish.
 */
package com.altazo.reader.rituals;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.altazo.reader.R;
import com.altazo.reader.classes.ImageBitmap;
import com.altazo.reader.classes.Session;
import com.altazo.reader.database.MyDatabase;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.ByteArrayOutputStream;

public class RitualSliderActivity extends AppCompatActivity {
    /**
     * Read only by onCreateOptionsMenu, where true adds an Edit item to the action bar.
     */
    public boolean isStatic;
    ViewPager2.OnPageChangeCallback viewPagerPageChangeListener = new ViewPager2.OnPageChangeCallback() {

        @Override
        public void onPageSelected(int position) {
            // Prev is disabled on page 0, which keeps getItem(-1) from going below zero through
            // the button.
            btnPrev.setEnabled(position != 0);
            boolean isLastDay = position == steps.length - 1;
            if (isLastDay) {
                // fillSteps leaves the cursor on the shown step's row, so isLast means this is the
                // ritual's final step. For example, with 3 rows, position 2 gets the done label
                // and position 0 gets done_next.
                if (cursor.isLast()) {
                    btnNext.setText(getString(R.string.done));
                } else
                    btnNext.setText(getString(R.string.done_next));
            } else {
                btnNext.setText(getString(R.string.next));
            }
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };
    private ViewPager2 viewPager;
    public Button btnNext, btnPrev;
    public MyAdapter myViewPagerAdapter;
    private TextView txt_progress;
    private ProgressBar progressBar;
    /**
     * step is the percent one completed row adds, and onCreate replaces it with 100 divided by the
     * row count. progress is the running percent shown in the bar and the text.
     */
    private int step = 25, progress = 0;
    /**
     * Row index in the cursor of the step being shown; the Next and reset handlers move it.
     */
    int step_position;
    /**
     * One entry per page of the current step; it stays empty until fillSteps runs, so the page
     * callback and Next bounds see zero pages.
     */
    private String[] steps = {};
    private String ritual_id;
    private Cursor cursor;
    private MyDatabase dbHandler;
    /**
     * Starts as the extra passed by the caller, then fillSteps sets it to the shown row's _id, and
     * this is the row the Next handler marks complete.
     */
    int step_id;
    int times = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ritual_slider);
        Bundle extras = getIntent().getExtras();
        assert extras != null;
        setTitle(extras.getString("step_name"));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            boolean nightModeFlag = Session.ReadBoolean(getApplicationContext(), "NightMode", false);
            if (nightModeFlag)
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary_dark)));
        }
        viewPager = findViewById(R.id.view_pager);
        btnNext = findViewById(R.id.btn_Next);
        btnPrev = findViewById(R.id.btn_Prev);
        progressBar = findViewById(R.id.progressBar);
        txt_progress = findViewById(R.id.txt_progress);
        progress = 0;
        progressBar.setProgress(progress);
        txt_progress.setText("0%");
        assert extras != null;
        ritual_id = extras.getString("ritual_id");
        assert extras != null;
        step_id = extras.getInt("step_id");
        assert extras != null;
        step_position = extras.getInt("step_position");
        dbHandler = new MyDatabase(getApplicationContext(), null, null, 1);
        // ritual_id is inserted directly into the where text, so it must be the plain numeric ID
        // the adapter sends.
        cursor = dbHandler.loadRows("Rituals_Details", "ritual_id=" + ritual_id);

        if (cursor.getCount() > 0) {
            try {
                // The division is done on integers before rounding. For example, 3 rows give 33,
                // so all three completed shows 99, and more than 100 rows give 0.
                step = Math.round(100 / cursor.getCount());
                if (cursor.moveToFirst()) {
                    cursor.moveToFirst();
                    do {
                        // A row whose _id matches the tapped step overrides the position that came
                        // with the intent.
                        if (cursor.getInt(cursor.getColumnIndex("_id")) == step_id)
                            step_position = cursor.getPosition();
                        if (cursor.getInt(cursor.getColumnIndex("step_is_completed")) == 1)
                            progress += step;
                    } while
                    (cursor.moveToNext());
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Error fill rituals details! " + e.getMessage(), Toast.LENGTH_SHORT).show();
            } finally {
                Log.i("Rituals::", "cursor: " + cursor.getCount());
                Log.i("Rituals::", "ritual_id: " + ritual_id);
                Log.i("Rituals::", "step_position: " + step_position);
                fillSteps(step_position);
                progressBar.setProgress(progress);
                txt_progress.setText(progress + "%");

            }

        } else {
            // With no rows, fillSteps is never called, so the pager stays empty while the buttons
            // are still wired below.
            Toast.makeText(getApplicationContext(), getString(R.string.not_found), Toast.LENGTH_SHORT).show();
        }
        btnNext.setOnClickListener(view -> {
            // The branch depends on the label that onPageSelected set, so both must use the same
            // string resources.
            if (btnNext.getText().equals(getString(R.string.done_next))) {
                dbHandler.updateRitualStep(step_id, 1);
                progress += step;
                progressBar.setProgress(progress);
                txt_progress.setText(progress + "%");
                // done_next only appears when the cursor is not on the last row, so the
                // pre-incremented position still names an existing step.
                fillSteps(++step_position);
                // The new step opens on its first page, so the label returns to plain next.
                btnNext.setText(getString(R.string.next));
            } else if (btnNext.getText().equals(getString(R.string.done))) {
                dbHandler.updateRitualStep(step_id, 1);
                progress += step;
                progressBar.setProgress(progress);
                txt_progress.setText(progress + "%");
                finish();
            } else {
                // Moves one page forward within the current step and stays put at the last page.
                int current = getItem(+1);
                if (current < steps.length)
                    viewPager.setCurrentItem(current);
            }
        });
        btnPrev.setOnClickListener(view -> {
            int current = getItem(-1);
            if (current < steps.length)
                viewPager.setCurrentItem(current);
        });
        ImageButton btn_rest = findViewById(R.id.btn_rest);
        // Clears only the on-screen progress and goes back to the first step; completion flags in
        // the database are left as they are.
        btn_rest.setOnClickListener(view -> {
            progress = 0;
            progressBar.setProgress(progress);
            txt_progress.setText(progress + "%");
            step_position = 0;
            cursor.moveToFirst();
            fillSteps(step_position);
        });
    }

    /**
     * position must be a row index from 0 to count minus 1, because the columns are read right
     * after the move.
     */
    private void fillSteps(int position) {
        String title = getTitle().toString();
        if (cursor.getCount() > 0) {
            cursor.moveToPosition(position);
            step_id = cursor.getInt(cursor.getColumnIndex("_id"));
            String name = cursor.getString(cursor.getColumnIndex("step_name"));
            String url = cursor.getString(cursor.getColumnIndex("step_image"));
            // Each newline starts a new page, so "a\nb\nc" gives three pages.
            steps = cursor.getString(cursor.getColumnIndex("step_details_list")).split("\n");
            // A new adapter is built for every step because the name and image are fixed per
            // adapter.
            myViewPagerAdapter = new MyAdapter(getApplicationContext(), steps, name, url);
            viewPager.setAdapter(myViewPagerAdapter);
            viewPager.registerOnPageChangeCallback(viewPagerPageChangeListener);

            viewPager.setCurrentItem(0); // Back to first page
        }
    }

    /**
     * Adds or removes one step's share and clamps the result at zero only. The database is written
     * with 1 or 0 only for a positive detail ID.
     */
    private void updateProgress(boolean isChecked, int ritual_detailID) {
        if (isChecked)
            progress += step;
        else
            progress -= step;
        if (progress < 0)
            progress = 0;
        progressBar.setProgress(progress);
        txt_progress.setText(progress + "%");
        if (ritual_detailID > 0) {
            int state = isChecked ? 1 : 0;
            dbHandler.updateRitualStep(ritual_detailID, state);
        }
    }

    @Override
    protected void onDestroy() {
        // The cursor is closed before the database that produced it.
        cursor.close();
        dbHandler.close();
        super.onDestroy();
    }

    private int getItem(int i) {
        // Offset from the current page, for example +1 from page 2 gives 3. Callers check the
        // result against steps.length.
        return viewPager.getCurrentItem() + i;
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
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isStatic)
            menu.add("Edit").setIcon(R.mipmap.ic_edit)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow acts like Back, and any other item, including Edit, falls through to the
        // default handling.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows one page per line of a step's details, with the same name and image on every page.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        private String[] steps;
        private Context context;
        private String name, image;

        private MyAdapter(Context context, String[] steps, String name, String image) {
            this.steps = steps;
            this.context = context;
            this.name = name;
            this.image = image;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.ritual_slider_row, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // A step whose details split into zero lines reports zero items, so this bind guard
            // only matters if steps is null.
            if ((steps != null) && (steps.length > 0))
                holder.txt_details.setText(steps[position]);
        }

        @Override
        public int getItemCount() {
            return (steps != null) && (steps.length > 0) ? steps.length : 0;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView txt_name;
            private ImageView img_icon;
            private TextView txt_details;

            /**
             * The name and image are set once per holder here instead of in onBindViewHolder,
             * because they are the same on every page.
             */
            private MyViewHolder(View itemView) {
                super(itemView);
                txt_name = itemView.findViewById(R.id.txt_name);
                img_icon = itemView.findViewById(R.id.img_icon);
                txt_details = itemView.findViewById(R.id.txt_details);
                txt_details.setMovementMethod(new ScrollingMovementMethod());
                txt_name.setText(name);
                ImageBitmap imageSaver = new ImageBitmap(context, "ritualDetails");

                if (image != null) {
                    // Prefer the locally cached image, otherwise download and cache it
                    Bitmap bitmapImage = imageSaver.loadImageBitmap(image);
                    if (bitmapImage != null) {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        Glide.with(context).asBitmap().load(stream.toByteArray()).centerCrop().fitCenter().into(img_icon);
                    } else {
                        String url = Session.ServerUrl(context, "https://images.example/admin/assets/ajax/uploads/" + image);
                        Glide.with(context)
                                .asBitmap()
                                .load(url)
                                .centerCrop()
                                .fitCenter()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                        img_icon.setImageBitmap(bitmap);
                                        // Saved under the stored image name so the next holder
                                        // finds it through loadImageBitmap.
                                        imageSaver.saveImageBitmap(bitmap, image);
                                    }
                                });
                    }
                }
            }
        }
    }
}
