/*
 * Shows one tourism place read from the local database by the id extra. The title from the extras
 * shows first, then the stored title, description and location, then one square image view per row
 * of tourism_images. Each image comes from the "tourism" folder when it is saved there. Otherwise
 * Glide fetches it from the uploads URL and it is saved for next time. The database is read on the
 * main thread in onCreate and closed before any fetched image arrives.
 */
package com.altazo.reader.tourism;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.altazo.reader.R;
import com.altazo.reader.classes.ImageBitmap;
import com.altazo.reader.classes.Session;
import com.altazo.reader.database.MyDatabase;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * One tourism place: its title, description, location and images. Extras "id" and "title" are
 * Strings, as TourismAdapter sends them.
 */
public class TourismInfoActivity extends AppCompatActivity {

    private ImageBitmap imageSaver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tourism_info);

        String id = getIntent().getStringExtra("id");
        String title = getIntent().getStringExtra("title");
        setTitle(title);

        boolean NightMode = Session.ReadBoolean(getApplicationContext(), "NightMode", false);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // Night mode only darkens the action bar here.
            if (NightMode)
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary_dark)));
        }

        TextView txtName = findViewById(R.id.txtName);
        TextView txtDetails = findViewById(R.id.txtDetails);
        TextView txtLocation = findViewById(R.id.txtLocation);
        LinearLayout lnrImages = findViewById(R.id.lnrImages);
        // The title from the extra shows at once and stays if no row matches the id; a found row
        // overwrites it below.
        txtName.setText(title);

        MyDatabase dbHandler = new MyDatabase(getApplicationContext(), null, null, 1);
        SQLiteDatabase db = dbHandler.getReadableDatabase();

        // Only the first matching row is read.
        Cursor cursor = db.rawQuery("Select tour_title, tour_desc, tour_location FROM tourism Where _id=?", new String[]{id});
        if (cursor.moveToFirst()) {
            txtName.setText(cursor.getString(0));
            txtDetails.setText(cursor.getString(1));
            txtLocation.setText(cursor.getString(2));
        }
        cursor.close();

        // Images are in the same "tourism" folder that TourismAdapter saves them to.
        imageSaver = new ImageBitmap(this, "tourism");
        // 160 dp and 4 dp are converted to pixels: at density 2.0 each image is 320 px square with
        // 8 px margins.
        int size = (int) (160 * getResources().getDisplayMetrics().density);
        int margin = (int) (4 * getResources().getDisplayMetrics().density);
        // ORDER BY _id keeps the images in their stored order along the row.
        Cursor images = db.rawQuery("Select img_file FROM tourism_images Where tour_id=? ORDER BY _id", new String[]{id});
        if (images.moveToFirst()) {
            do {
                ImageView imageView = new ImageView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.setMargins(margin, margin, margin, margin);
                imageView.setLayoutParams(params);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                lnrImages.addView(imageView);
                // The view is added before loading, so a slow download fills a view that is
                // already in place.
                loadImage(imageView, images.getString(0));
            } while (images.moveToNext());
        }
        images.close();
        // loadImage uses files and the network, never this database, so it is closed once both
        // cursors are read.
        db.close();
    }

    /**
     * A locally saved image is used first; otherwise it is fetched by file name and saved, so the
     * next time it is read from storage.
     */
    private void loadImage(ImageView imageView, String filename) {
        // A null bitmap is treated as not saved yet.
        Bitmap bitmap = imageSaver.loadImageBitmap(filename);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            String url = Session.ServerUrl(getApplicationContext(), "https://files.example/uploads/" + filename);
            // Glide.with(this) ties the request to this activity's lifecycle. After the 5000 ms
            // timeout, or on any failure, onResourceReady is never called, so the view stays empty
            // and nothing is saved.
            Glide.with(this)
                    .asBitmap()
                    .timeout(5000)
                    .load(url)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            imageView.setImageBitmap(resource);
                            // Saved under the same file name that the next loadImage looks up.
                            imageSaver.saveImageBitmap(resource, filename);
                        }
                    });
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Above API 25 the context is wrapped for the stored language code; older versions get the
        // ViewPump wrapper instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
            super.attachBaseContext(Session.wrap(newBase, Session.getLangCode(newBase)));
        else
            super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts as the back button.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
