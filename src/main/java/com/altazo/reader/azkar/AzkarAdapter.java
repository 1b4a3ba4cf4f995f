/*
 * Binds a list of Azkar objects to RecyclerView cells that hold a name and a Glide-loaded image,
 * and routes taps to detail screens. Each created holder gets one click listener, which reads the
 * holder's current adapter position at tap time, so a recycled cell opens the item it now shows.
 * The public isRituals flag is read on every tap and switches the target screens and extras. The
 * list is held by reference, so its owner fills it and notifies the adapter.
 */
package com.altazo.reader.azkar;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.altazo.reader.R;
import com.altazo.reader.classes.Session;
import com.altazo.reader.rituals.RitualsDetailsActivity;
import com.altazo.reader.rituals.RitualsDetailsTabActivity;

import java.util.List;

/**
 * Grid cells of image and name. Azkar rows open AzkarInfoActivity; with isRituals set, rows open
 * the ritual screens instead (RitualsDetailsTabActivity for type 1, else RitualsDetailsActivity).
 */
public class AzkarAdapter extends RecyclerView.Adapter<AzkarAdapter.MyViewHolder> {

    private List<Azkar> azkarList;
    /**
     * Read at tap time, not bind time, so a change takes effect on the next tap without rebinding.
     */
    public boolean isRituals;

    public AzkarAdapter(List<Azkar> azkarList) {
        this.azkarList = azkarList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        ImageView img;
        public Context context;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.txtName);
            img = view.findViewById(R.id.imgIcon);
            context = view.getContext();
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.azkar_list_row, parent, false);

        final MyViewHolder myView = new MyViewHolder(itemView);

        itemView.setOnClickListener(view -> {
            // NO_POSITION occurs when the item was removed or the data changed before the next
            // layout pass; such a tap is ignored.
            int position = myView.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION)
                return;
            Azkar a = azkarList.get(position);
            Context context = view.getContext();
            Intent intent;
            if (isRituals) {
                // Type 1 opens the tabbed screen with ritual_name only; every other type also
                // passes ritual_id.
                if (a.getType() == 1) {
                    intent = new Intent(context, RitualsDetailsTabActivity.class);
                } else {
                    intent = new Intent(context, RitualsDetailsActivity.class);
                    intent.putExtra("ritual_id", a.getID() + "");
                }
                intent.putExtra("ritual_name", a.getName());
            } else {
                intent = new Intent(context, AzkarInfoActivity.class);
                // IDs travel as String extras, made by appending an empty string to the int, so
                // receivers read them as strings.
                intent.putExtra("azkar_id", a.getID() + "");
                intent.putExtra("azkar_name", a.getName());
            }
            context.startActivity(intent);
        });

        return myView;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Azkar a = azkarList.get(position);
        holder.name.setText(a.getName());
        String image = a.getImage();
        // Both branches reset the image, so a recycled ImageView never keeps a previous row's
        // picture.
        if (image != null && image.length() > 0) {
            // The stored value is a bare file name on the images server.
            String url = Session.ServerUrl(holder.context, "https://images.example/admin/assets/ajax/uploads/" + image);
            Glide.with(holder.context)
                    .load(url)
                    .placeholder(R.drawable.row_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.img);
        } else {
            // clear cancels any pending Glide load into this view before the placeholder is set,
            // so a late load cannot overwrite it.
            Glide.with(holder.context).clear(holder.img);
            holder.img.setImageResource(R.drawable.row_placeholder);
        }
    }

    @Override
    public int getItemCount() {
        return azkarList.size();
    }
}
