/*
 * Plays one audio recitation whose file name comes from a local Site_Content row. On first use it
 * downloads the file into the app's private "alroqia" directory, and afterwards plays it from
 * there. onCreate resolves the name through initURLs, which syncs the table from the server once
 * if the row is missing and then rereads it. The play button calls playSound, which toggles
 * pause/resume for the loaded file or creates a new MediaPlayer. When the file is absent,
 * playSound calls startDownload, whose callback re-enters playSound with a flag that prevents a
 * second download. startTime and the UpdateSongTime runnable keep the seek bar and time labels in
 * step with the player every 100 ms.
 */
package com.altazo.reader.alroqia;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;
import com.altazo.reader.R;
import com.altazo.reader.classes.DownloadTask;
import com.altazo.reader.classes.Session;
import com.altazo.reader.database.MyDatabase;
import com.altazo.reader.database.VolleyCallBack;
import com.altazo.reader.rest.APIFunction;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlroqiaActivity extends AppCompatActivity {
    ImageButton  btnPlay,btnRepeat;
    private SeekBar songPrgs;
    private TextView startTime, songTime;
    /**
     * These fields are static, so they are shared by every instance of the activity and outlive
     * it. onDestroy resets duration, currentTime and maxSet only when a player existed. maxSet
     * stays 0 until the seek bar's max has been set.
     */
    private  static int duration,currentTime,maxSet,fadeTime = 5000,bufferTime=5000;
    private Handler handler = new Handler();
    private MediaPlayer mediaPlayer;
    String alroqia_sound;


    /**
     * Re-posts itself every 100 ms while mediaPlayer is non-null. The loop ends once onDestroy
     * nulls the player.
     */
    private Runnable UpdateSongTime = new Runnable() {

        @Override
        public void run() {
            if (mediaPlayer != null) {
                currentTime = mediaPlayer.getCurrentPosition();
                // Shows minutes:seconds, where seconds is the remainder after whole minutes. For
                // example, 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, so the label reads
                // "2:5", since %d does not zero-pad.
                startTime.setText(String.format("%d:%d", TimeUnit.MILLISECONDS.toMinutes(currentTime), TimeUnit.MILLISECONDS.toSeconds(currentTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentTime))));
                songPrgs.setProgress(currentTime);
                handler.postDelayed(this, 100);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alroqia);
        setTitle(R.string.alroqia);
        boolean night_mode = Session.ReadBoolean(getApplicationContext(),"NightMode",false);
        if (night_mode) {
            RelativeLayout rl_main_layout = findViewById(R.id.main_layout);
            rl_main_layout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.colorPrimary_dark));
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            if (night_mode) {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary_dark)));

            }
        }

        TextView txtName = findViewById(R.id.txtName);
        txtName.setText(Html.fromHtml("<p><b>" + getString(R.string.alroqia) + "</b></p><p>" + getString(R.string.maher_al_mueaqly) + "</p><p style='color:red'>"+getString(R.string.without_internet)+"</p>"));


        // Passing false allows one server sync if the sound row is not in the local table yet.
        initURLs(false);

        startTime = findViewById(R.id.txtStartTime);
        songTime = findViewById(R.id.txtSongTime);
        songPrgs = findViewById(R.id.seekBar);
        songPrgs.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser check matters because setProgress calls from the update loop also
                // fire this listener. Without it, every tick would seek the player to its own
                // position.
                if (mediaPlayer != null && fromUser) {
                    currentTime = progress;
                    mediaPlayer.seekTo(currentTime);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        btnPlay = findViewById(R.id.btnPlay);
        btnPlay.setOnClickListener(view ->
        {
            // Does nothing until initURLs has found a file name. Passing false permits a download
            // if the file is not on disk.
            if (alroqia_sound != null && alroqia_sound.length() > 0) playSound(AlroqiaActivity.this, alroqia_sound, false);
        });

        // Toggles repeat mode of the current recitation
        btnRepeat = findViewById(R.id.btn_rest);
        btnRepeat.setOnClickListener(v -> {
            // Repeat only works once a player exists. The tint shows the state: accent while
            // looping, prayer-name color otherwise.
            if (mediaPlayer != null) {
                if (mediaPlayer.isLooping()) {
                    mediaPlayer.setLooping(false);
                    btnRepeat.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorPrayerName), android.graphics.PorterDuff.Mode.SRC_IN);
                } else {
                    mediaPlayer.setLooping(true);
                    btnRepeat.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_IN);
                }
            }
        });
    }

    private void startTime()
    {
        if (mediaPlayer != null) {
            duration = mediaPlayer.getDuration();
            currentTime = mediaPlayer.getCurrentPosition();
            // The seek bar max is set only while maxSet is 0, which is the first call after start
            // or after onDestroy resets it.
            if (maxSet == 0) {
                songPrgs.setMax(duration);
                maxSet = 1;
            }

            songTime.setText(String.format("%d:%d", TimeUnit.MILLISECONDS.toMinutes(duration), TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))));
            startTime.setText(String.format("%d:%d", TimeUnit.MILLISECONDS.toMinutes(currentTime), TimeUnit.MILLISECONDS.toSeconds(currentTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentTime))));
            songPrgs.setProgress(currentTime);
            // Starts the 100 ms update loop that UpdateSongTime continues.
            handler.postDelayed(UpdateSongTime, 100);
        }
    }

    @Override
    protected void onDestroy() {
        // Once the player is released and nulled, an already posted UpdateSongTime finds
        // mediaPlayer null and stops re-posting. The static counters are reset so the next
        // instance sets the seek bar max again.
        if(mediaPlayer != null)
        {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            UpdateSongTime = null;
            songPrgs.setProgress(0);
            currentTime = 0;
            duration = 0;
            maxSet = 0;
        }
        super.onDestroy();
    }

    /**
     * Holds the name of the file loaded into mediaPlayer. A match with it selects the pause/resume
     * path instead of reloading.
     */
    private String prevFilename = "";
    private void playSound(Context context,String filename, boolean checkAfterAttempt)
    {
        if(mediaPlayer!=null && filename.equals(prevFilename))
        {
            if(mediaPlayer.isPlaying())
            {
                mediaPlayer.pause();
                btnPlay.setImageResource(R.drawable.ic_play_arrow_black);
                btnPlay.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorPrayerName), android.graphics.PorterDuff.Mode.SRC_IN);

            }
            else
            {
                mediaPlayer.start();
                btnPlay.setImageResource(R.drawable.ic_pause_black);
                btnPlay.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_IN);
                startTime();
            }
        }
        else {
            // Stops any previous player before replacing it with one for the new file.
            if (mediaPlayer != null) mediaPlayer.stop();
            File directory;
            ContextWrapper cw = new ContextWrapper(context);
            // The file is looked up in the private directory named "alroqia", the same name
            // startDownload passes as DownloadTask's third argument.
            directory = cw.getDir("alroqia", Context.MODE_PRIVATE);
            if (!directory.exists()) directory.mkdir();

            File f = new File(directory, filename);
            if (f.exists()) {
                // MediaPlayer.create returns null on failure. In that case nothing plays and
                // prevFilename keeps its old value. A freshly created player is not yet playing,
                // so the start branch below is the one normally taken.
                mediaPlayer = MediaPlayer.create(context, Uri.fromFile(f));
                if (mediaPlayer != null) {
                    prevFilename = filename;
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        btnPlay.setImageResource(R.drawable.ic_play_arrow_black);
                        btnPlay.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorPrayerName), android.graphics.PorterDuff.Mode.SRC_IN);

                    } else {
                        mediaPlayer.start();
                        btnPlay.setImageResource(R.drawable.ic_pause_black);
                        btnPlay.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_IN);
                        startTime();
                    }

                }
            } else {
                // Download once, then retry playback without downloading again
                if (!checkAfterAttempt) startDownload(context, filename);
            }
        }
    }

    private void startDownload(Context context,String filename)
    {
        // The URL is built by appending the file name to a fixed base, which is then passed
        // through Session.ServerUrl.
        String file_url = Session.ServerUrl(context, "https://downloads.example/admin/assets/uploads/" + filename);
        DownloadTask DownloadUpdate = new DownloadTask(context, new VolleyCallBack() {
            @Override
            public void onSuccess() {
                // Re-enters playSound with checkAfterAttempt true. If the file is still missing
                // after the download, no further download starts, which ends the cycle.
                playSound(context,filename, true);
            }
        });

        DownloadUpdate.execute(file_url, filename, "alroqia");
    }

    /**
     * Reads alroqia_sound from the row's content_value_ar column; if several rows match, the last
     * one wins. With no row, it syncs from the server only when online and not already retrying.
     * The true flag passed after a sync stops a still-missing row from triggering endless syncs.
     */
    private void initURLs(boolean check_after_attempt)
    {

        MyDatabase db = new MyDatabase(this, null, null, 1);
        Cursor cursor = db.loadRows("Site_Content", "content_name IN ('alroqia_sound')");

        if (cursor.getCount() > 0) {
            try {

                if (cursor.moveToFirst()) {
                    cursor.moveToFirst();

                    do {
                        String content_name = cursor.getString(cursor.getColumnIndex("content_name"));
                        alroqia_sound = cursor.getString(cursor.getColumnIndex("content_value_ar"));
                        Log.d("Get_URL::", content_name+": "+alroqia_sound);

                    } while (cursor.moveToNext());
                }
            } catch (Exception ex) {
                // Any exception while reading is shown as a toast, and the finally block still
                // closes the cursor.
                Toast.makeText(getApplicationContext(), "Error get URL! " + ex.getMessage(), Toast.LENGTH_SHORT).show();
            } finally {
                cursor.close();
            }

        }else{
            cursor.close();

            if (Session.CheckConnectivityStatus(getApplicationContext()) && !check_after_attempt)
            {
                getURLs(db);
            }

        }

    }

    /**
     * Syncs the whole Site_Content table (condition "1=1") and then rereads it. On failure
     * alroqia_sound stays unset, so the play button does nothing.
     */
    private void getURLs(MyDatabase db) {

        APIFunction apiFunction = new APIFunction(getApplicationContext());

        apiFunction.syncTable("Site_Content", "1=1", new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Retrofit calls onResponse for HTTP error codes as well, so the reread happens
                // after any completed request.
                initURLs(true);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Above API 25 the base context is wrapped with the language from Session; on older
        // versions it gets the ViewPump wrapper instead.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            super.attachBaseContext(Session.wrap(newBase, Session.getLangCode(newBase)));
        }else{
            super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Makes the action bar's up arrow behave like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
