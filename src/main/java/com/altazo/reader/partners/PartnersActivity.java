/*
 * Lists partners read from the Company table, each with its name and a logo fetched through Glide.
 * The rows are read once in onCreate into a list handed to PartnerAdapter. When the list is empty,
 * only the Company table is synced. A sync that leaves rows behind rebuilds the activity so
 * onCreate reads them again; otherwise a toast is shown.
 */
package com.altazo.reader.partners;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.altazo.reader.R;
import com.altazo.reader.classes.Session;
import com.altazo.reader.database.MyDatabase;
import com.altazo.reader.rest.APICallBack;
import com.altazo.reader.rest.APIFunction;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the Company rows with their logos. If the table has no rows, it is synced from the server
 * and the activity is rebuilt.
 */
public class PartnersActivity extends AppCompatActivity {

    private MyDatabase dbHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partners);
        setTitle(R.string.screen_partners);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            if (Session.ReadBoolean(getApplicationContext(), "NightMode", false))
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary_dark)));
        }

        List<String[]> partners = new ArrayList<>();
        dbHandler = new MyDatabase(getApplicationContext(), null, null, 1);
        // The condition string also carries the ORDER BY, so the partners come sorted by Name.
        Cursor cursor = dbHandler.loadRows("Company", "1=1 ORDER BY Name");
        try {
            if (cursor.moveToFirst()) {
                do {
                    // Columns are found by name, and Logo may come back null or empty, which the
                    // adapter handles.
                    partners.add(new String[]{
                            cursor.getString(cursor.getColumnIndex("Name")),
                            cursor.getString(cursor.getColumnIndex("Logo"))});
                } while (cursor.moveToNext());
            }
        } finally {
            // The cursor is closed in finally, even if reading a row throws.
            cursor.close();
        }

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is set even when the list is empty, so the screen shows an empty list until
        // a sync rebuilds it.
        recyclerView.setAdapter(new PartnerAdapter(partners));

        // The sync runs only when the table gave no rows; a non-empty table is never refreshed
        // from here.
        if (partners.isEmpty()) {
            new APIFunction(PartnersActivity.this).syncDatabase(new String[]{"Company"}, new APICallBack() {
                @Override
                public void onSuccess(Object o) {
                    // recreate() runs only when rows now exist, so an empty sync cannot loop.
                    Cursor cursor = dbHandler.loadRows("Company", "1=1");
                    // Only the number of rows matters here, so the cursor is closed right after
                    // getCount.
                    int count = cursor.getCount();
                    cursor.close();
                    // recreate runs onCreate again, which reloads the now-filled table into a new
                    // adapter.
                    if (count > 0)
                        recreate();
                    else
                        Toast.makeText(getApplicationContext(), getString(R.string.not_found), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(Throwable e) {
                    // On failure the empty list stays and only the error message is shown.
                    Toast.makeText(getApplicationContext(), getString(R.string.error) + ": " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /** Rows of logo and name; each item is {Name, Logo}. */
    static class PartnerAdapter extends RecyclerView.Adapter<PartnerAdapter.MyViewHolder> {
        /**
         * The list is held as given, one {Name, Logo} pair per row.
         */
        private final List<String[]> partners;

        PartnerAdapter(List<String[]> partners) {
            this.partners = partners;
        }

        static class MyViewHolder extends RecyclerView.ViewHolder {
            TextView name;
            ImageView logo;

            MyViewHolder(View view) {
                super(view);
                name = view.findViewById(R.id.txtName);
                logo = view.findViewById(R.id.imgLogo);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.partner_list_row, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            String[] p = partners.get(position);
            holder.name.setText(p[0]);
            Context context = holder.itemView.getContext();
            // A logo loads only when the stored value is non-empty; otherwise the row shows the
            // placeholder.
            if (p[1] != null && p[1].length() > 0) {
                // The stored value is a bare file name on the images server.
                String url = Session.ServerUrl(context, "https://images.example/admin/assets/ajax/uploads/" + p[1]);
                Glide.with(context)
                        .load(url)
                        .placeholder(R.drawable.row_placeholder)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.logo);
            } else {
                // Clearing cancels any load still pending for this recycled holder, so an earlier
                // row's logo cannot land here after the placeholder is set.
                Glide.with(context).clear(holder.logo);
                holder.logo.setImageResource(R.drawable.row_placeholder);
            }
        }

        @Override
        public int getItemCount() {
            return partners.size();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Above API 25 the context gets the chosen language through Session.wrap; below it only
        // ViewPump wraps it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            super.attachBaseContext(Session.wrap(newBase, Session.getLangCode(newBase)));
        } else {
            super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
