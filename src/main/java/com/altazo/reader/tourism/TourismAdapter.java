/*
 * Binds tourism entries to list rows. Each row shows a shortened text, an image loaded from a
 * local copy or from the server, a like button and an optional sound button. The adapter keeps the
 * full list it was given and a separate shown list; the search filter replaces only the shown
 * list, and getItemCount and onBindViewHolder read from it. The like button writes the new state
 * both to the database and to the Tourism object. All rows share one MediaPlayer: playSound
 * toggles it for the same file and switches to another file otherwise. For a missing file it calls
 * startDownload, whose callback calls playSound again.
 */
package com.altazo.reader.tourism;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.altazo.reader.R;
import com.altazo.reader.classes.DownloadTask;
import com.altazo.reader.classes.ImageBitmap;
import com.altazo.reader.classes.Session;
import com.altazo.reader.database.MyDatabase;
import com.altazo.reader.database.VolleyCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TourismAdapter extends RecyclerView.Adapter<TourismAdapter.MyViewHolder> implements Filterable {

    /**
     * One player for the whole list, so starting another row's sound stops the one that is
     * playing.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Name of the file held by mediaPlayer; playSound compares against it to choose between
     * toggling and switching files. Starts empty.
     */
    private String prevFilename = "";
    private MyDatabase dbHandler;
    /**
     * Full list, the same instance the activity refills; filtering reads from it but never changes
     * it.
     */
    private List<Tourism> tourismList;
    /**
     * Rows currently shown; starts as the same instance as tourismList and is replaced by
     * publishResults.
     */
    private List<Tourism> tourismListFiltered;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public Context context;
        private TextView id, title, details, dept;
        private ImageButton location, sound;
        private ImageView icon;
        private ProgressBar progressBar;

        private MyViewHolder(View view) {
            super(view);
            // Kept for image loading, the local image store and the sound player while binding.
            context = view.getContext();

            id = view.findViewById(R.id.txtID);
            icon = view.findViewById(R.id.imgIcon);
            title = view.findViewById(R.id.txtName);
            details = view.findViewById(R.id.txtDetails);
            dept = view.findViewById(R.id.txtDept);
            location = view.findViewById(R.id.imgLocation);
            sound = view.findViewById(R.id.imgSound);
            progressBar = view.findViewById(R.id.progress);

            // Minimum icon size of 120 pixels each way, so a row keeps room for the image before
            // it loads.
            icon.setMinimumWidth(120);
            icon.setMinimumHeight(120);
        }
    }


    public TourismAdapter(List<Tourism> tourismList, MyDatabase dbHandler) {
        this.tourismList = tourismList;
        this.tourismListFiltered = tourismList;
        this.dbHandler = dbHandler;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tourism_list_row, parent, false);
        // The listener reads the id and title from the row's text views at click time, so it
        // follows whichever entry is bound to this recycled view at that moment, not the one bound
        // when the holder was made.
        itemView.setOnClickListener(v -> {
            TextView txtID = itemView.findViewById(R.id.txtID);
            TextView txtName = itemView.findViewById(R.id.txtName);

            Context context = itemView.getContext();
            Intent intent = new Intent(context, TourismInfoActivity.class);
            // Both extras are sent as strings; the id is the text set from getID in
            // onBindViewHolder.
            intent.putExtra("id", txtID.getText().toString());
            intent.putExtra("title", txtName.getText().toString());

            context.startActivity(intent);
        });

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        final Tourism tourism = tourismListFiltered.get(position);
        holder.id.setText(tourism.getID() + "");
        holder.dept.setText(tourism.getDeptName());
        holder.title.setText(tourism.getTitle());

        // Shorten long details text
        String details = tourism.getDetails();
        // Texts longer than 120 characters are cut to the first 120 plus "..", so a 150-character
        // text shows as 122 characters, while one of exactly 120 is left unchanged.
        if (details.length() > 120)
            details = details.substring(0, 120) + "..";

        holder.details.setText(details);
        ImageBitmap imageSaver = new ImageBitmap(holder.context, "tourism");
        String filename = tourism.getIcon();

        // A copy saved earlier in the local "tourism" image store is used first; only when none is
        // found does the image come from the server.
        Bitmap bitmap = imageSaver.loadImageBitmap(filename);
        if (bitmap != null) {
            // The saved bitmap is encoded to PNG at quality 100 and handed to Glide as bytes, so
            // both branches go through the same Glide options and rounded target.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] bytes = stream.toByteArray();

            // Loads with a 5000 ms timeout at the original size. The listener only hides the
            // progress bar, and returning false leaves Glide to deliver the result or the failure
            // to the target as usual.
            Glide.with(holder.context)
                    .asBitmap()
                    .timeout(5000)
                    .load(bytes)
                    .centerCrop()
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(new BitmapImageViewTarget(holder.icon) {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // Shows the loaded bitmap with corners of radius 20 instead of as is.
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(holder.context.getResources(), resource);
                            circularBitmapDrawable.setCornerRadius(20);
                            holder.icon.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        } else { // Load from web
            // Server address built by Session.ServerUrl from the upload path plus the stored
            // filename.
            String url = Session.ServerUrl(holder.context, "https://files.example/uploads/" + filename);
            Glide.with(holder.context)
                    .asBitmap()
                    .timeout(5000)
                    .load(url)
                    .centerCrop()
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(new BitmapImageViewTarget(holder.icon) {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(holder.context.getResources(), resource);
                            circularBitmapDrawable.setCornerRadius(20);
                            holder.icon.setImageDrawable(circularBitmapDrawable);

                            // After a server load the bitmap is saved under the same filename, so
                            // later binds of this entry take the local branch.
                            imageSaver.saveImageBitmap(resource, filename);
                        }
                    });
        }

        // The location button serves as the like button; its icon shows the stored like state, 1
        // for liked and anything else for not liked.
        if (tourism.getLike() == 1) {
            holder.location.setImageResource(R.drawable.tourism_liked);
        } else {
            holder.location.setImageResource(R.drawable.tourism_like);
        }
        holder.location.setOnClickListener(view -> {
            // The like value is read at click time, not bind time, so repeated taps keep toggling
            // between 0 and 1. The database, the object and the icon are updated together, so a
            // later rebind shows the same state.
            int like = tourism.getLike();
            Log.d("UpdateLIKE::", tourism.getID() + ", " + like);

            if (like == 0) {
                dbHandler.updateTourismLike(tourism.getID(), 1);
                tourism.setLike(1);
                holder.location.setImageResource(R.drawable.tourism_liked);
            } else {
                dbHandler.updateTourismLike(tourism.getID(), 0);
                tourism.setLike(0);
                holder.location.setImageResource(R.drawable.tourism_like);
            }
        });

        // Sound button clicking listener
        String audio = tourism.getSound();
        // A sound counts as absent when it is null, at most one character long, or the literal
        // text "null"; the button is then hidden.
        if (audio == null || audio.length() <= 1 || audio.equals("null")) {
            holder.sound.setVisibility(View.GONE);
        } else {
            holder.sound.setVisibility(View.VISIBLE);
            // The listener captures this entry's filename and the holder's context.
            holder.sound.setOnClickListener(view -> playSound(holder.context, audio, false));
        }
    }

    @Override
    public Filter getFilter() {
        // A new Filter is made on each call, and it always searches the full list, never the shown
        // one.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // This runs on a background thread, so the shown list is only replaced in
                // publishResults, on the UI thread.
                String charString = charSequence.toString();
                List<Tourism> results;
                // An empty query makes the full list itself the shown list again.
                if (charString.isEmpty()) {
                    results = tourismList;
                } else {
                    List<Tourism> filteredList = new ArrayList<>();

                    for (Tourism row : tourismList) {

                        // Match on title or department
                        if (row.getTitle().toLowerCase().contains(charString.toLowerCase()) ||
                                row.getDept().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }

                    results = filteredList;
                }


                FilterResults filterResults = new FilterResults();
                filterResults.values = results;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Both possible results are ArrayLists: filteredList is made as one, and the full
                // list is the activity's ArrayList.
                tourismListFiltered = (ArrayList<Tourism>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


    @Override
    public int getItemCount() {
        // Counts the shown list, so filtered-out rows are never bound.
        return tourismListFiltered.size();
    }

    /**
     * Tapping the same file again toggles pause and play. A different file releases the old player
     * and plays from the app-private "tourism" directory, downloading the file first when it is
     * missing.
     */
    private void playSound(Context context, String filename, boolean isDownloaded) {
        // Same file with a live player: a tap toggles between pause and start, resuming where it
        // stopped.
        if (mediaPlayer != null && filename.equals(prevFilename)) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else {
                mediaPlayer.start();
            }
        } else {
            // The old player is released and dropped, so a later tap on its file creates a new one.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }

            // Files are looked up in the app's private "tourism" directory, the same directory
            // name that startDownload passes to DownloadTask.
            ContextWrapper cw = new ContextWrapper(context);
            File directory = cw.getDir("tourism", Context.MODE_PRIVATE);
            if (!directory.exists()) {
                directory.mkdir();
            }

            File file = new File(directory, filename);
            if (file.exists()) {
                // MediaPlayer.create returns null when the file cannot be prepared; prevFilename
                // is then left as it was and nothing plays.
                mediaPlayer = MediaPlayer.create(context, Uri.fromFile(file));

                if (mediaPlayer != null) {
                    prevFilename = filename;

                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    } else {
                        mediaPlayer.start();
                    }
                }
            } else {
                // isDownloaded is true only on the call that comes back from a finished download,
                // so a file that is still missing afterwards does not start another download.
                if (!isDownloaded)
                    startDownload(context, filename);
            }
        }
    }

    private void startDownload(Context context, String filename) {
        // Built the same way as the image address in onBindViewHolder.
        String url = Session.ServerUrl(context, "https://files.example/uploads/" + filename);

        // On success playSound runs again with isDownloaded set to true.
        DownloadTask dTask = new DownloadTask(context, new VolleyCallBack() {
            @Override
            public void onSuccess() {
                playSound(context, filename, true);
            }
        });
        // Passes the full address, the filename to save under and the directory name "tourism"
        // that playSound reads from.
        dTask.execute(url, filename, "tourism");
    }

}
