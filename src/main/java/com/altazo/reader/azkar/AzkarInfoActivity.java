/*
 * Shows the detail rows of one azkar group as ViewPager2 pages, with a circular counter for
 * repetitions, optional audio and saved progress. onCreate reads the group row for its type and
 * audio name, then opens two cursors over its Azkar_Details rows: one for the adapter and one the
 * activity moves to the selected page. The page-change callback reads the target count for that
 * row, resets or restores the counter and saves the page. The counter callback saves the value and
 * turns the page when the value reaches the target or falls to zero. Audio plays from the private
 * "azkar" folder or is first fetched by an AsyncTask that starts the player when it finishes.
 */
package com.altazo.reader.azkar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.altazo.reader.R;
import com.altazo.reader.classes.Session;
import com.altazo.reader.database.MyDatabase;
import com.altazo.reader.views.CircularLines;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Implements the counter listener so that CircularLines reports each value change to
 * onSetNumberCircularLines.
 */
public class AzkarInfoActivity extends AppCompatActivity implements CircularLines.OnSetNumberCircularLinesListener {
    /**
     * Id passed to showDialog and dismissDialog and matched in onCreateDialog.
     */
    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
    private ProgressDialog mProgressDialog;
    private TextView azkar_count, azkar_times;
    private ImageButton btn_play, btn_rest;
    private ViewPager2 viewPager;
    public CircularLines azkar_counter;
    /**
     * Target count for the current page, compared with the counter value in
     * onSetNumberCircularLines; set in onPageSelected or by the edit dialog.
     */
    int times = 0;
    /**
     * True when the group's azkar_type is 2; turns on per-row saving, the Edit menu item and large
     * centred text.
     */
    public boolean isStatic;
    /**
     * The activity's own cursor over the detail rows, kept on the selected page's row by
     * onPageSelected and read for _id by reset, edit and the counter callback.
     */
    private Cursor cursor;
    /**
     * Only its length is used here: it is the page total for the "n/total" text and the bound for
     * the next and previous buttons.
     */
    private int[] layouts;
    /**
     * Null until the first play or finished download; after that playAzkar only toggles pause and
     * start.
     */
    MediaPlayer mediaPlayer;
    public ImageView imgNext, imgPrev;
    public MyAdapter myViewPagerAdapter;
    String azkar_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_azkar_info);
        // The "azkar_name" and "azkar_id" extras must be present, since getExtras() is
        // dereferenced directly.
        setTitle(getIntent().getExtras().getString("azkar_name"));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            if (Session.ReadBoolean(getApplicationContext(), "NightMode", false))
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary_dark)));
        }

        viewPager = findViewById(R.id.view_pager);
        imgNext = findViewById(R.id.imgSlide_down);
        imgPrev = findViewById(R.id.imgSlide_up);
        btn_play = findViewById(R.id.btn_play);
        btn_rest = findViewById(R.id.btn_rest);
        azkar_count = findViewById(R.id.azkar_count);
        azkar_times = findViewById(R.id.azkar_times);
        azkar_counter = findViewById(R.id.azkar_counter);
        azkar_counter.setListener(this);
        // The counter starts at maximum 0 and value 0 until onPageSelected sets the real target
        // for a row.
        azkar_counter.setMaximumValue(0);
        azkar_counter.setInitialValue(0);
        azkar_id = getIntent().getExtras().getString("azkar_id");
        Cursor c;
        MyDatabase dbAdapter = new MyDatabase(getApplicationContext(), null, null, 1);
        // The row filter is built by string concatenation from the azkar_id extra.
        c = dbAdapter.loadRows("Azkar", "_id=" + azkar_id);
        if (c.getCount() > 0) {
            c.moveToFirst();
            // Type 2 marks a static group, which gets per-row counts and saved progress.
            isStatic = c.getInt(c.getColumnIndex("azkar_type")) == 2;
        }
        cursor = dbAdapter.loadRows("Azkar_Details", "azkar_id=" + azkar_id);
        // Sizes layouts to the number of detail rows; with no rows it falls back to a single
        // entry, so the length is never zero.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            layouts = new int[cursor.getCount()];
        } else layouts = new int[]{R.layout.azkar_info_row};

        // The adapter gets its own Cursor, so binding a neighbouring page does not move the row
        // the activity reads ids and counts from.
        myViewPagerAdapter = new MyAdapter(getApplicationContext(), dbAdapter.loadRows("Azkar_Details", "azkar_id=" + azkar_id));
        viewPager.setAdapter(myViewPagerAdapter);
        // Registered before the saved position is restored, so a jump to a different page reaches
        // onPageSelected and loads that row's target.
        viewPager.registerOnPageChangeCallback(viewPagerPageChangeListener);
        // "pos_<azkar_id>" holds the last page as text; an empty value, which reset writes, means
        // there is no saved page.
        String pos = Session.Read(getApplicationContext(), "pos_" + azkar_id);
        if (pos.length() > 0 && Integer.parseInt(pos) > -1) {
            viewPager.setCurrentItem(Integer.parseInt(pos));
        }
        imgNext.setOnClickListener(view -> {
            // Current page plus one, e.g. page 9 of 10 gives 10, which is not below 10, so the tap
            // is ignored on the last page.
            int i = getItem(1);
            if (i < layouts.length) viewPager.setCurrentItem(i);
        });
        imgPrev.setOnClickListener(view -> {
            // Only the upper bound is checked here; onPageSelected disables this button on page 0.
            int i = getItem(-1);
            if (i < layouts.length) viewPager.setCurrentItem(i);
        });
        // The audio name is read from the group row before that cursor is closed.
        String audio = c.getString(c.getColumnIndex("azkar_audio"));
        c.close();
        // The play button stays only when the name is longer than one character and is not the
        // text "null".
        if (audio != null && audio.length() > 1 && !audio.equals("null"))
            btn_play.setOnClickListener(view -> playAzkar(audio));
        else btn_play.setVisibility(View.GONE);
        btn_rest.setOnClickListener(view -> {
            // Reset zeroes the counter and clears the saved page; for static groups it also clears
            // the saved count of the current row.
            azkar_counter.setInitialValue(0);
            Session.Write(getApplicationContext(), "pos_" + azkar_id, "");
            if (isStatic) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String key = "azkar_" + azkar_id + "_" + id;
                Session.Write(getApplicationContext(), key, "");
            }
        });
    }

    /**
     * Page index offset from the current page by i, with no bounds check.
     */
    private int getItem(int i) {
        return viewPager.getCurrentItem() + i;
    }

    @Override
    public void onSetNumberCircularLines(String value) {
        Log.i("myApp", value + " value in activity of " + times);
        // The counter reports its value as text.
        int v = Integer.parseInt(value);
        // For static azkar the value is saved under "azkar_<azkar_id>_<row _id>", e.g. azkar 7 and
        // row 42 give "azkar_7_42". It is saved before a page change moves the cursor on.
        if (isStatic) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            String key = "azkar_" + azkar_id + "_" + id;
            Session.Write(getApplicationContext(), key, value);
        }
        // Reaching the target turns to the next page, e.g. times 33 and value 33; falling back to
        // 0 turns to the previous page.
        if (v == times) imgNext.performClick();
        else if (v == 0) imgPrev.performClick();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Above API 25 the context is wrapped with the language code from Session, otherwise with
        // the ViewPump wrapper.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            super.attachBaseContext(Session.wrap(newBase, Session.getLangCode(newBase)));
        } else {
            super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu m) {
        // The Edit item exists only for static groups and is matched later by its title.
        if (isStatic) m.add("Edit").setIcon(R.mipmap.ic_edit).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(m);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar up arrow acts as back.
        if (item.getItemId() == android.R.id.home) onBackPressed();
        else {
            String s = item.getTitle().toString();
            if (isStatic && s.equals("Edit")) {
                // Custom target key "azkar_count_<azkar_id>_<row _id>", e.g. "azkar_count_7_42",
                // for the row under the activity cursor.
                String key = "azkar_count_" + azkar_id + "_" + cursor.getInt(cursor.getColumnIndex("_id"));
                String count = Session.Read(getApplicationContext(), key);
                // With no saved custom count, the dialog is prefilled with the current target.
                if (count.length() == 0) count = times + "";
                final AlertDialog dialog = new AlertDialog.Builder(this).create();
                View dialogView = getLayoutInflater().inflate(R.layout.edit_text_dialog, null);
                TextView txt = dialogView.findViewById(R.id.textView);
                // The dialog text joins the screen title and the current row's detail text.
                txt.setText(getTitle() + " - " + cursor.getString(cursor.getColumnIndex("azkar_details")));
                EditText edit = dialogView.findViewById(R.id.edt_comment);
                edit.setText(count);
                Button submit = dialogView.findViewById(R.id.buttonSubmit);
                Button cancel = dialogView.findViewById(R.id.buttonCancel);
                submit.setOnClickListener(view -> {
                    String tmp = edit.getText().toString();
                    // Empty input shows an error on the field and keeps the dialog open.
                    if (tmp.length() == 0) {
                        edit.setError("!");
                        edit.requestFocus();
                    } else if (Integer.parseInt(tmp) > 0) {
                        times = Integer.parseInt(tmp);
                        String s1 = times + " " + this.getString(R.string.times_azkar);
                        azkar_times.setText(s1);
                        azkar_counter.setMaximumValue(times);
                        azkar_counter.setInitialValue(0);
                        // Saved so that onPageSelected uses this count the next time the row is
                        // shown.
                        Session.Write(getApplicationContext(), key, times + "");

                        dialog.dismiss();
                    } else dialog.dismiss();
                });
                cancel.setOnClickListener(view -> dialog.dismiss());
                dialog.setView(dialogView);
                dialog.show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps the page text, the button states, the target and the saved page in step with the page
     * that is shown.
     */
    ViewPager2.OnPageChangeCallback viewPagerPageChangeListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the activity's cursor on the selected row so later reads of _id and azkar_times
            // refer to this page.
            cursor.moveToPosition(position);
            // Shows a one-based position, e.g. position 2 with 10 pages gives "3/10".
            String count = (position + 1) + "/" + layouts.length;
            azkar_count.setText(count);
            // Next is disabled on the last page and previous on the first.
            imgNext.setEnabled(!(position == (layouts.length - 1)));
            imgPrev.setEnabled(!(position == 0));
            if (cursor != null && cursor.getCount() > 0) {
                // The default target comes from the row's azkar_times column; for static groups a
                // saved positive custom count replaces it.
                times = cursor.getInt(cursor.getColumnIndex("azkar_times"));
                if (isStatic) {
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String key = "azkar_count_" + azkar_id + "_" + id;
                    String result = Session.Read(getApplicationContext(), key);
                    if (result.length() > 0 && Integer.parseInt(result) > 0) {
                        times = Integer.parseInt(result);
                    }
                }
                String s = times + " " + getString(R.string.times_azkar);
                azkar_times.setText(s);

                azkar_counter.setMaximumValue(times);
                // The counter is zeroed first, then static groups restore the value last saved for
                // this row, if any.
                azkar_counter.setInitialValue(0);
                // Saved on every page change so that the next opening resumes on this page.
                Session.Write(getApplicationContext(), "pos_" + azkar_id, position + "");
                if (isStatic) {
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String key = "azkar_" + azkar_id + "_" + id;
                    String result = Session.Read(getApplicationContext(), key);
                    if (result.length() > 0) {
                        azkar_counter.setInitialValue(Integer.parseInt(result));
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * One page per detail row, read from the adapter's own cursor, which onDestroy also closes.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        private Cursor cursor;
        private Context context;
        /**
         * Reassigned by every view holder that is created, so it refers to the most recently
         * created page view.
         */
        public TextView txtCounter;

        class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView azkar_details;

            private MyViewHolder(View view) {
                super(view);
                azkar_details = view.findViewById(R.id.azkar_details);
                azkar_details.setMovementMethod(new ScrollingMovementMethod());
                // A tap on the detail text reaches the same counter call as a tap on the whole
                // page below, so both areas act alike.
                azkar_details.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        azkar_counter.addMinus();
                    }
                });
                txtCounter = view.findViewById(R.id.txtCounter);
                // Static groups show short centred text at size 40.
                if (isStatic) {
                    azkar_details.setGravity(Gravity.CENTER);
                    azkar_details.setTextSize(40);
                }
            }
        }

        private MyAdapter(Context context, Cursor cursor) {
            this.context = context;
            this.cursor = cursor;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every page inflates azkar_info_row_new; the layouts array is not used for inflation.
            View itemView = LayoutInflater.from(context).inflate(R.layout.azkar_info_row_new, parent, false);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    azkar_counter.addMinus();
                }
            });
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            if (cursor != null && cursor.getCount() > 0) {
                // Moves only the adapter's cursor; the activity cursor is moved by onPageSelected.
                cursor.moveToPosition(position);
                holder.azkar_details.setText(cursor.getString(cursor.getColumnIndex("azkar_details")));
                if (isStatic) {
                }
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 when the cursor is null or empty, so the pager then shows no pages.
            if (cursor != null && cursor.getCount() > 0)
                return cursor.getCount();
            else return 0;
        }
    }

    /**
     * With a player it toggles pause and start; without one it plays the local file if it exists,
     * or else downloads it first.
     */
    private void playAzkar(String audio) {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                btn_play.setImageResource(R.drawable.ic_play_arrow_black);
            } else {
                mediaPlayer.start();
                btn_play.setImageResource(R.drawable.ic_pause_black);
            }
        } else {
            ContextWrapper cw = new ContextWrapper(getApplicationContext());
            // Audio files are kept in the app's private "azkar" directory under their database
            // name.
            File directory = cw.getDir("azkar", Context.MODE_PRIVATE);
            if (!directory.exists()) directory.mkdir();
            File mypath = new File(directory, audio);
            if (mypath.exists()) {
                mediaPlayer = MediaPlayer.create(AzkarInfoActivity.this, Uri.fromFile(mypath));
                // On completion only the icon goes back to play; the player is kept, so the next
                // tap starts it again.
                mediaPlayer.setOnCompletionListener(mediaPlayer -> {

                    btn_play.setImageResource(R.drawable.ic_play_arrow_black);
                });
                // A player that was just created is not yet playing, so the start branch runs
                // here.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    btn_play.setImageResource(R.drawable.ic_play_arrow_black);
                } else {
                    mediaPlayer.start();
                    btn_play.setImageResource(R.drawable.ic_pause_black);
                }
            } else startDownload(audio);
        }
    }

    private void startDownload(String audio) {
        // The download address is built by Session.ServerUrl from the upload path with the audio
        // name appended.
        String url = Session.ServerUrl(getApplicationContext(), "https://downloads.example/admin/assets/uploads/" + audio);
        // Parameter order is file name then URL, read back as aurl[0] and aurl[1].
        new DownloadFileAsync().execute(audio, url);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_DOWNLOAD_PROGRESS:
                // Horizontal bar from 0 to 100 that cannot be cancelled, driven by
                // onProgressUpdate.
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage("Downloading file..");
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
                return mProgressDialog;
            default:
                return null;
        }
    }

    /**
     * The player is stopped and released here because it holds native resources past the activity
     * otherwise; the detail cursors are closed with it.
     */
    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        // Both detail cursors are closed here, the activity's own and the adapter's.
        cursor.close();
        myViewPagerAdapter.cursor.close();
        super.onDestroy();
    }

    /**
     * onPreExecute shows the progress dialog, doInBackground writes the file, progress arrives as
     * percentage strings, and onPostExecute plays the result.
     */
    class DownloadFileAsync extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(DIALOG_DOWNLOAD_PROGRESS);
        }

        @Override
        protected String doInBackground(String... aurl) {
            int count;
            File mypath = null;
            InputStream input = null;
            OutputStream output = null;

            try {
                String name = aurl[0];
                URL url = new URL(aurl[1]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // the content length drives the 0-100% progress bar
                int lengthOfFile = connection.getContentLength();
                Log.d("Download File::", "Length of file: " + lengthOfFile);
                ContextWrapper cw = new ContextWrapper(AzkarInfoActivity.this);
                File directory = cw.getDir("azkar", Context.MODE_PRIVATE);
                if (!directory.exists()) {
                    directory.mkdir();
                }
                mypath = new File(directory, name);
                Log.d("Download File::", "Path: " + mypath);
                input = new BufferedInputStream(url.openStream());
                output = new FileOutputStream(mypath);
                byte data[] = new byte[1024];
                long total = 0;
                // Copies 1 KB at a time and reports the running percentage, e.g. 51200 of 102400
                // bytes gives "50".
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / lengthOfFile));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                // The player and the icon belong to the UI thread: onPostExecute starts them.
                return mypath.getPath();
            } catch (Exception e) {
                e.printStackTrace();
                // A partial file would be taken for the whole one on the next play.
                try {
                    if (input != null) input.close();
                    if (output != null) output.close();
                } catch (Exception ignored) {
                }
                if (mypath != null) mypath.delete();
            }
            // Null tells onPostExecute that the download failed, so no player is made.
            return null;
        }

        protected void onProgressUpdate(String... progress) {
            Log.d("Download File::", progress[0]);
            // The percentage string is parsed back into the dialog's progress value.
            mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String path) {
            // The dialog is closed whether or not the download succeeded.
            dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
            if (path != null) {
                // Plays the newly written file and switches the icon to pause.
                mediaPlayer = MediaPlayer.create(AzkarInfoActivity.this, Uri.fromFile(new File(path)));
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    btn_play.setImageResource(R.drawable.ic_play_arrow_black);
                } else {
                    mediaPlayer.start();
                    btn_play.setImageResource(R.drawable.ic_pause_black);
                }
            }
        }
    }

    ////////////////////////////////////////  TOUCH EVENT ////////////////////////////////////////
    public static class OnSwipeTouchListener implements View.OnTouchListener {
        /**
         * Callbacks for the four swipe directions, one per direction.
         */
        interface onSwipeListener {
            void swipeRight();

            void swipeLeft();

            void swipeTop();

            void swipeBottom();
        }

        /**
         * Not set by the constructor; it must be assigned before a swipe is detected, because
         * every swipe method calls it.
         */
        onSwipeListener onSwipe;
        Context context;

        private final GestureDetector gestureDetector;

        /**
         * Attaches itself as the view's touch listener and sends all events to its own
         * GestureDetector.
         */
        OnSwipeTouchListener(Context ctx, View v) {
            gestureDetector = new GestureDetector(ctx, new GestureListener());
            v.setOnTouchListener(this);
            context = ctx;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }

        /**
         * Each swipe method shows a short toast and then forwards to onSwipe.
         */
        void onSwipeRight() {
            Toast.makeText(context, "Swiped Right", Toast.LENGTH_SHORT).show();
            onSwipe.swipeRight();
        }

        void onSwipeLeft() {
            Toast.makeText(context, "Swiped Left", Toast.LENGTH_SHORT).show();
            onSwipe.swipeLeft();
        }

        void onSwipeTop() {
            Toast.makeText(context, "Swiped Up", Toast.LENGTH_SHORT).show();
            onSwipe.swipeTop();
        }

        void onSwipeBottom() {
            Toast.makeText(context, "Swiped Down", Toast.LENGTH_SHORT).show();
            onSwipe.swipeBottom();
        }

        public class GestureListener extends GestureDetector.SimpleOnGestureListener {
            /**
             * Minimum travel in pixels and minimum fling speed in pixels per second before a
             * gesture counts as a swipe.
             */
            private static final int SWIPE_THRESHOLD = 100;
            private static final int SWIPE_VELOCITY_THRESHOLD = 100;

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for the down event lets the detector follow the gesture through
                // to onFling.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                boolean result = false;
                try {
                    float diffY = e2.getY() - e1.getY();
                    float diffX = e2.getX() - e1.getX();
                    // The axis with the larger travel decides the direction, e.g. diffX 150 and
                    // diffY 40 with velocityX 300 give a right swipe, and diffX -150 gives a left
                    // swipe.
                    if (Math.abs(diffX) > Math.abs(diffY)) {
                        if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                            if (diffX > 0) onSwipeRight();
                            else onSwipeLeft();
                            result = true;
                        }
                    } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        // Screen y grows downward, so a positive diffY is a swipe toward the
                        // bottom.
                        if (diffY > 0) onSwipeBottom();
                        else onSwipeTop();
                        result = true;
                    }
                } catch (Exception exception) {
                    // Any exception, such as a missing start event, is logged and the fling is
                    // reported as not handled.
                    exception.printStackTrace();
                }
                return result;
            }
        }
    }
}
