/*
 * Shows the intro image with the action bar hidden and closes itself when the start button is
 * tapped, returning to whichever screen opened it, such as the dashboard's help option.
 */
package com.altazo.reader.apps;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.altazo.reader.R;
import com.altazo.reader.classes.TouchImageView;

public class IntroActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);
		getSupportActionBar().hide();
		
		TouchImageView imageView = findViewById(R.id.imageView);
		ImageButton btnStart = findViewById(R.id.btnStart);
		btnStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
