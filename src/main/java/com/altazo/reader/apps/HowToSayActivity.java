/*
 * Shows a grid of common travel phrases, each a label with an icon, and plays a recorded sound
 * when a cell is tapped. The adapter is built in an AsyncTask behind a progress dialog and
 * attached in onPostExecute. The click listener uses the tapped position directly as an index into
 * the Sounds array. The action bar follows the NightMode flag in Session, and the base context is
 * wrapped for language or fonts in the same way as on the dashboard.
 */
package com.altazo.reader.apps;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.altazo.reader.R;
import com.altazo.reader.classes.ImageAdapter;
import com.altazo.reader.classes.Session;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class HowToSayActivity extends AppCompatActivity {

	GridView gridView;
	boolean isNightMode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_how_to_say);
		setTitle(R.string.how_to_say);
		// Read once in onCreate, so a change to the flag shows only when the screen is next
		// created.
		isNightMode = Session.ReadBoolean(getApplicationContext(), "NightMode", false);

		if (getSupportActionBar() != null) 
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);

			if(isNightMode)
				getSupportActionBar().setBackgroundDrawable(
						new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary_dark)));
		}		
		
		gridView = findViewById(R.id.gridView1);
		new GridImages().execute();

		// Indexed by grid position, so its order must match the labels and icons built in
		// GridImages. For example, position 0, the restaurant cell, plays sound_1, and position
		// 17, the medina cell, plays sound_19.
		final int [] Sounds = new int[]{
			R.raw.sound_1, R.raw.sound_2, R.raw.sound_3, R.raw.sound_4, R.raw.sound_5, R.raw.sound_6,
			R.raw.sound_7, R.raw.sound_8, R.raw.sound_9, R.raw.sound_10, R.raw.sound_11, R.raw.sound_12,
			R.raw.sound_13, R.raw.sound_14, R.raw.sound_16, R.raw.sound_17,	R.raw.sound_18, R.raw.sound_19
		};

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		    @Override
		    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		    	// Each tap creates a new MediaPlayer, so sounds from repeated taps can overlap; each
		    	// player is released when its sound ends.
		    	MediaPlayer mp = MediaPlayer.create(HowToSayActivity.this, Sounds[position]);
		    	mp.setOnCompletionListener(MediaPlayer::release);
		    	if(mp.isPlaying()){
		            mp.pause();
		        }
		        else
		        { 
		            mp.start();
		        }
		    }
		});
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.N_MR1)
			super.attachBaseContext(Session.wrap(newBase, Session.getLangCode(newBase)));
		else
			super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{	
		int id = item.getItemId();
		// The home arrow enabled in onCreate arrives as android.R.id.home and is handled as a back
		// press.
		if(id == android.R.id.home)
		{
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Inner rather than static, so it can call getString and reach gridView and the activity.
	 */
	class GridImages extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Created together with the task and shown in onPreExecute, so it is on screen before
		 * loading starts and is dismissed only after the adapter is attached.
		 */
		ProgressDialog dialog = new ProgressDialog(HowToSayActivity.this);
		ImageAdapter adapter;
		
		@Override
	    protected void onPreExecute() {
	        dialog.setMessage("Please wait...");
	        dialog.setIndeterminate(true);
	        dialog.show();
	    }
	 
	    @Override
	    protected void onPostExecute(Void unused) {
	        // The grid is a view, so its adapter is set here on the UI thread.
	        gridView.setAdapter(adapter);
	        // Close progress
	        dialog.dismiss();
	    }

		@Override
		protected Void doInBackground(Void... params) {
			// Labels, icons and the Sounds array are parallel arrays of 18, where index i in each
			// describes the same cell. For example, index 5 is the airport label, the airport icon
			// and sound_6.
			String[] gridViewArray = new String[18];
			gridViewArray[0] = getString(R.string.txt_restaurant);
			gridViewArray[1] = getString(R.string.txt_hospital);
			gridViewArray[2] = getString(R.string.txt_pharmacy);
			gridViewArray[3] = getString(R.string.txt_grocery);
			gridViewArray[4] = getString(R.string.txt_mosque);
			gridViewArray[5] = getString(R.string.txt_airport);
			gridViewArray[6] = getString(R.string.txt_bus);
			gridViewArray[7] = getString(R.string.txt_coffee);
			gridViewArray[8] = getString(R.string.txt_wc);
			gridViewArray[9] = getString(R.string.txt_taxi);
			gridViewArray[10] = getString(R.string.txt_hotel);
			gridViewArray[11] = getString(R.string.txt_howmuch);
			gridViewArray[12] = getString(R.string.txt_hildlost);
			gridViewArray[13] = getString(R.string.txt_barber);
			gridViewArray[14] = getString(R.string.txt_umbrella);
			gridViewArray[15] = getString(R.string.txt_train);
			gridViewArray[16] = getString(R.string.txt_mecca);
			gridViewArray[17] = getString(R.string.txt_medina);

			int [] gridViewImages = new int[]{
				R.drawable._ic_restaurant,
				R.drawable.ic_hospital,
				R.drawable.ic_pharmacy,
				R.drawable.ic_grocery,
				R.drawable.ic_mosque,
				R.drawable.ic_airport,
				R.drawable.ic_bus,
				R.drawable.ic_coffee,
				R.drawable.ic_water_cycle,
				R.drawable.ic_taxi,
				R.drawable.ic_hotel,
				R.drawable.ic_how_much,
				R.drawable.ic_child_lost,
				R.drawable.ic_barber,
				R.drawable.ic_umbrella,
				R.drawable.ic_train,
				R.drawable.ic_mecca,
				R.drawable.ic_medina
			};
			adapter = new ImageAdapter(HowToSayActivity.this, gridViewArray, gridViewImages);
			
			return null;
		}
		
	}

}
