/*
 * Offers two pairs of live controls: video buttons that open YouTubePlayerActivity with a video
 * id, and sound buttons that stream audio through one shared RadioManager. On create, initURLs
 * copies the four URL values from the local Site_Content table into fields. If no rows are stored
 * and the device is online, getURLs syncs the table from the server and calls initURLs again in
 * forced mode, so the sync runs at most once. While no value is loaded, each button falls back to
 * a built-in id or stream address. Playback status arrives as plain strings over EventBus while
 * the activity is started, and onEvent turns them into toasts or play/pause icons.
 */
package com.altazo.reader.live;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.google.gson.JsonObject;
import com.altazo.reader.R;
import com.altazo.reader.classes.Session;
import com.altazo.reader.database.MyDatabase;
import com.altazo.reader.radio.player.RadioManager;
import com.altazo.reader.rest.APIFunction;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fields marked with BindView are filled only once ButterKnife.bind runs in onCreate. The four URL
 * strings stay null until initURLs or readURLs sets them.
 */
public class LiveBroadcastActivity extends AppCompatActivity {
    @BindView(R.id.btnMedinaSound)
    ImageButton triggerMedina;
    @BindView(R.id.txtMeccaSound)
    TextView textViewMecca;
    /**
     * Last stream address picked by a sound button, after Session.ServerUrl has processed it.
     */
    String streamURL;
    @BindView(R.id.btnMeccaSound)
    ImageButton triggerMecca;
    @BindView(R.id.txtMedinaSound)
    TextView textViewMedina;

    /**
     * Values of the content_value_ar column for the four content_name keys; each stays null when
     * its row is absent.
     */
    String mecca_live, mecca_radio, medina_live, medina_radio;

    private APIFunction api;

    RadioManager radioManager;
    MediaPlayer mediaPlayer, mediaPlayer2;
    Boolean isMedinaPlaying = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_new);

        setTitle(R.string.live_broadcast);
        // The action bar can be absent, depending on the theme, so every call on it is guarded.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            // An unset NightMode setting counts as false; only a stored true gives the bar the
            // dark primary colour.
            if (Session.ReadBoolean(getApplicationContext(), "NightMode", false)) {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary_dark)));
            }
        }

        // api must exist before initURLs, because initURLs may reach getURLs, which calls
        // api.syncTable.
        api = new APIFunction(getApplicationContext());
        // Passing false allows one server sync when the local table holds none of the four rows.
        initURLs(false);

        // Binding after initURLs works because initURLs and its later callback set only the URL
        // strings, not bound views.
        ButterKnife.bind(this);

        // Both sound buttons share this manager, and isMedinaPlaying records which of them made
        // the last playOrPause call (Mecca until one is tapped).
        radioManager = RadioManager.with(this);

        ImageButton btnMeccaVideo = findViewById(R.id.btnMeccaVideo);
        btnMeccaVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The built-in id is replaced by mecca_live only when medina_radio is non-empty,
                // so this choice depends on whether the Medina radio row was loaded.
                String live_video_id = "KqExLaN4Oo0";

                if (medina_radio != null && medina_radio.length() > 0) {
                    live_video_id = mecca_live;
                }

                // Both video buttons open the same player activity, passing the id and a localized
                // title as extras.
                Intent intent = new Intent(LiveBroadcastActivity.this, YouTubePlayerActivity.class);
                intent.putExtra("id", live_video_id);
                intent.putExtra("title", getString(R.string.txt_mecca));
                startActivity(intent);
            }
        });

        ImageButton btnMedinaVideo = findViewById(R.id.btnMedinaVideo);
        btnMedinaVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the Mecca button: medina_live replaces the built-in id only when
                // medina_radio is non-empty.
                String live_video_id = "lnPke1zQ-Kg";

                if (medina_radio != null && medina_radio.length() > 0) {
                    live_video_id = medina_live;
                }

                Intent intent = new Intent(LiveBroadcastActivity.this, YouTubePlayerActivity.class);
                intent.putExtra("id", live_video_id);
                intent.putExtra("title", getString(R.string.txt_medina));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Above API 25, the base context is wrapped with the language saved in Session. Older
        // versions go through ViewPump only, so Session.wrap is not applied there.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
            super.attachBaseContext(Session.wrap(newBase, Session.getLangCode(newBase)));
        else
            super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home case is the only case, so the missing break just falls through to the super
        // call after onBackPressed has finished the activity.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means status strings reach onEvent
        // only while the activity is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        radioManager.unbind();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // bind runs on every resume, while unbind runs once in onDestroy. onCreate has already
        // created the manager, so the field is set here.
        radioManager.bind();
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of using the default back handling; the up button in
        // onOptionsItemSelected also ends here.
        finish();
    }

    @Subscribe
    public void onEvent(String status) {
        switch (status) {
            case "PlaybackStatus_ERROR":

                Toast.makeText(this, R.string.no_stream, Toast.LENGTH_SHORT).show();
                break;
            case "PlaybackStatus_LOADING":
                Toast.makeText(this, R.string.loading, Toast.LENGTH_SHORT).show();
                break;

            default:
                // Only PlaybackStatus_PLAYING gives the pause icon; any other unmatched string
                // gives the play icon.
                int drawableOn = status.equals("PlaybackStatus_PLAYING") ? R.drawable.ic_pause_black : R.drawable.ic_play_arrow_black;

                // The inactive button is always reset to play, so at most one button shows pause.
                // Example: after a Medina tap and a PLAYING event, Medina shows pause and Mecca
                // shows play.
                if (isMedinaPlaying) {
                    triggerMedina.setImageResource(drawableOn);
                    triggerMecca.setImageResource(R.drawable.ic_play_arrow_black);
                }
                else {
                    triggerMecca.setImageResource(drawableOn);
                    triggerMedina.setImageResource(R.drawable.ic_play_arrow_black);
                }

                break;
        }
    }

    @Optional
    @OnClick(R.id.btnMeccaSound)
    public void onMeccaSoundClicked() {

        // mecca_radio is used only when medina_radio is non-empty; otherwise a built-in address is
        // used. Either way, the address passes through Session.ServerUrl.
        if (medina_radio != null && medina_radio.length() > 0) {
            streamURL = Session.ServerUrl(getApplicationContext(), mecca_radio);
        } else {
            streamURL = Session.ServerUrl(getApplicationContext(), "http://66.226.10.51:8000/SaudiTVArabic?dl=1");
        }

        // Set before playOrPause, so the status events that follow update the Mecca icon.
        isMedinaPlaying = false;
        if (radioManager == null)
            radioManager.bind();
        // Both buttons call the same manager, so tapping Medina after Mecca passes a different
        // address to the same playOrPause.
        radioManager.playOrPause(streamURL);
    }

    @Optional
    @OnClick(R.id.btnMedinaSound)
    public void onMedinaSoundClicked() {
        // Mirror of onMeccaSoundClicked, using the Medina values and setting isMedinaPlaying to
        // true.
        if (medina_radio != null && medina_radio.length() > 0) {
            streamURL = Session.ServerUrl(getApplicationContext(), medina_radio);
        } else {
            streamURL = Session.ServerUrl(getApplicationContext(), "http://66.226.10.51:8000/SaudiTVEnglish?dl=1");
        }

        isMedinaPlaying = true;
        if (radioManager == null)
            radioManager.bind();
        radioManager.playOrPause(streamURL);
    }

    /**
     * Fetches the four content rows straight from the server into the fields, without writing them
     * to the local database. A modal spinner covers the screen until a response or a failure
     * arrives.
     */
    private void readURLs() {
        final ProgressDialog progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.loading));
        // Cancelling is disabled, so the dialog closes only through the dismiss calls in the
        // callbacks.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        api.readTable("site_content",
                "content_name IN ('mecca_live', 'medina_live', 'mecca_radio', 'medina_radio')",
                new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        try {
                            String output = response.body().toString();

                            JSONObject jObj = new JSONObject(output);
                            // The server marks success with 1; any other value is logged with its
                            // message, and the fields keep their previous values.
                            if (jObj.getInt("success") == 1) {
                                StringBuilder sb = new StringBuilder();
                                // data arrives as a JSON string and is parsed again into an array.
                                // Names outside the four keys fall through the switch and change
                                // nothing.
                                JSONArray jArray = new JSONArray(jObj.getString("data"));
                                Log.d("SyncTable: ", "Rows found " + jArray.length());

                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject obj = jArray.getJSONObject(i);
                                    String content_name = obj.getString("content_name");
                                    String content_value = obj.getString("content_value_ar");

                                    switch (content_name) {
                                        case "mecca_live":
                                            mecca_live = content_value;
                                            break;
                                        case "mecca_radio":
                                            mecca_radio = content_value;
                                            break;
                                        case "medina_live":
                                            medina_live = content_value;
                                            break;
                                        case "medina_radio":
                                            medina_radio = content_value;
                                            break;
                                    }

                                    Log.d("Read_URL::", content_name + ": " + content_value);
                                }
                            }

                            else {
                                Log.i("SyncTable: ", "No Rows: " + jObj.getString("message"));
                            }

                            // Dismissal is repeated in the catch and in onFailure, so the spinner
                            // also closes when parsing or the request fails.
                            progressDialog.dismiss();
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        progressDialog.dismiss();
                        Log.e("SyncTable: ", "Error: " + t.getMessage());
                    }
                });
    }

    private void initURLs(boolean force) {
        // Each row found overwrites its field; keys with no row leave their field unchanged.
        MyDatabase db = new MyDatabase(this, null, null, 1);
        Cursor c = db.loadRows("Site_Content", "content_name IN ('mecca_live', 'medina_live', 'mecca_radio', 'medina_radio')");

        // With rows, copy them into the fields. With zero rows, close the cursor and, if online
        // and not forced, fetch from the server.
        if (c.getCount() > 0) {
            try {
                if (c.moveToFirst()) {
                    c.moveToFirst();

                    do {
                        // getColumnIndex returns -1 for a column that is not there, and getString
                        // then throws; the catch below reports that with a toast.
                        String content_name = c.getString(c.getColumnIndex("content_name"));
                        String content_value = c.getString(c.getColumnIndex("content_value_ar"));

                        switch (content_name) {
                            case "mecca_live":
                                mecca_live = content_value;
                                break;
                            case "mecca_radio":
                                mecca_radio = content_value;
                                break;
                            case "medina_live":
                                medina_live = content_value;
                                break;
                            case "medina_radio":
                                medina_radio = content_value;
                                break;
                        }

                        Log.d("Get_URL::", content_name + ": " + content_value);
                    } while (c.moveToNext());
                }

            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Error get URL! " + e.getMessage(), Toast.LENGTH_SHORT).show();
            } finally {
                // The cursor is closed on both branches: here after reading, and in the else
                // branch before any network call.
                c.close();
            }
        }

        else {
            c.close();
            // The force flag stops recursion. Example: empty table and online, so sync runs, then
            // initURLs(true); if the table is still empty, no second sync starts.
            if (Session.CheckConnectivityStatus(getApplicationContext()) && !force)
                getURLs(db);
        }
    }

    /**
     * Syncs the whole Site_Content table (condition 1=1), then calls initURLs in forced mode to
     * reread the local rows. On failure nothing happens, so the buttons keep their built-in ids
     * and addresses.
     */
    private void getURLs(final MyDatabase db) {
        api.syncTable("Site_Content", "1=1", new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) { initURLs(true); }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) { }
        });
    }
}
