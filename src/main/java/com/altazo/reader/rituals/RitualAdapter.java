/*
 * Binds a list of Ritual rows to clickable cards, each showing an ID, a title, a completion
 * checkbox and an image. Tapping a card opens RitualSliderActivity with the ritual_id field, the
 * card's numeric ID and adapter position, and a title. That title comes from the fragment's
 * activity, from a RitualsDetailsActivity host, or from the card itself. Toggling the checkbox
 * passes the new state and the ritual's ID to whichever of those two hosts applies. Images come
 * from a local ImageBitmap store when present; otherwise Glide downloads them and they are written
 * back to that store.
 */
package com.altazo.reader.rituals;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.altazo.reader.R;
import com.altazo.reader.classes.ImageBitmap;
import com.altazo.reader.classes.Session;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Objects;

public class RitualAdapter extends RecyclerView.Adapter<RitualAdapter.MyViewHolder> {

    private List<Ritual> ritualList;
    /**
     * Stays null when the adapter is built without a fragment, and then the holder's context
     * decides where clicks and checkbox changes go.
     */
    private RitualsTabFragment fragment = null;
    /**
     * Read inside each click rather than when the holder is made, so the slider receives whatever
     * value it holds at tap time.
     */
    public String ritual_id;

    public RitualAdapter(List<Ritual> ritualList, RitualsTabFragment fragment) {
        this.ritualList = ritualList;
        if (fragment != null)
            this.fragment = fragment;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, id;
        private CheckBox isCompleted;
        ImageView img;
        public Context context;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.txtName);
            id = view.findViewById(R.id.txtID);
            img = view.findViewById(R.id.imgIcon);
            isCompleted = view.findViewById(R.id.chkIsCompleted);
            context = view.getContext();
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rituals_list_row, parent, false);

        final MyViewHolder myView = new MyViewHolder(itemView);

        // Set once per holder here rather than per bind, so it reads the views at click time and
        // still reports the right row after the holder is recycled.
        itemView.setOnClickListener(view -> {
            TextView txtID = itemView.findViewById(R.id.txtID);
            TextView txtName = itemView.findViewById(R.id.txtName);
            Context context = view.getContext();
            Intent intent = new Intent(context, RitualSliderActivity.class);
            intent.putExtra("ritual_id", ritual_id);
            // txtID holds the text that onBindViewHolder wrote from the ritual's integer ID, so an
            // ID of 12 is shown as "12" and parsed back to 12.
            intent.putExtra("step_id", Integer.parseInt(txtID.getText().toString()));
            // The fragment's activity title wins, then a RitualsDetailsActivity host's title, and
            // the row's own name is used only when neither applies.
            if (fragment != null)
                intent.putExtra("step_name", ((Objects.requireNonNull(fragment.getActivity())).getTitle()));
            else if (context instanceof RitualsDetailsActivity)
                intent.putExtra("step_name", ((RitualsDetailsActivity) context).getTitle());
            else
                intent.putExtra("step_name", txtName.getText().toString());
            // The slider replaces this value when one of its rows has an _id equal to step_id.
            intent.putExtra("step_position", myView.getAdapterPosition());
            context.startActivity(intent);
        });

        return myView;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Ritual r = ritualList.get(position);
        holder.id.setText("" + r.getID());
        holder.title.setText(r.getTitle());
        // The previous row's listener is dropped first, so setting the check does not report it.
        holder.isCompleted.setOnCheckedChangeListener(null);
        holder.isCompleted.setChecked(r.isCompleted());
        // A fresh listener on each bind captures this position's Ritual, so a toggle always
        // updates the row currently shown.
        holder.isCompleted.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (fragment != null)
                fragment.updateProgress(isChecked, r.getID());
            else if (holder.context instanceof RitualsDetailsActivity)
                ((RitualsDetailsActivity) holder.context).updateProgress(isChecked, r.getID());
        });
        // Uses the same "ritualDetails" store as the slider, so an image saved from either screen
        // is found by the other.
        ImageBitmap imageSaver = new ImageBitmap(holder.context, "ritualDetails");
        // A recycled holder must not keep the previous row's image.
        holder.img.setImageDrawable(null);

        String url = r.getUrl();
        if (url != null) {
            // Prefer the locally cached image, otherwise download and cache it
            Bitmap bitmapImage = imageSaver.loadImageBitmap(url);
            if (bitmapImage != null) {
                // The cached bitmap is re-encoded as PNG bytes at quality 100 so Glide can load it
                // like any other source and apply the same crop and fit.
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
                Glide.with(holder.context).asBitmap().load(stream.toByteArray()).centerCrop().fitCenter().into(holder.img);
            } else {
                // Only the stored file name is kept in the row; the remote address is built from a
                // fixed uploads path passed through Session.ServerUrl.
                url = Session.ServerUrl(holder.context, "https://images.example/admin/assets/ajax/uploads/" + url);
                Glide.with(holder.context)
                        .asBitmap()
                        .load(url)
                        .centerCrop()
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                // Set only if the holder still shows this row; it may be recycled while downloading.
                                if (holder.id.getText().toString().equals("" + r.getID()))
                                    holder.img.setImageBitmap(bitmap);
                                // Saved under r.getUrl(), the stored name and not the rewritten
                                // address, so the next loadImageBitmap lookup by that name finds
                                // it.
                                imageSaver.saveImageBitmap(bitmap, r.getUrl());
                            }
                        });
            }
        }
    }

    @Override
    public int getItemCount() {
        return ritualList.size();
    }
}
