/*
 * Feeds an AdapterView from two parallel arrays. It reuses convertView when one is passed and
 * inflates grid_image_item otherwise, then sets both the icon and the label on every call.
 */
package com.altazo.reader.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altazo.reader.R;

/**
 * Grid cells of an icon above its label; labels[i] goes with icons[i].
 */
public class ImageAdapter extends BaseAdapter {
    private Context context;
    private String[] labels;
    private int[] icons;

    public ImageAdapter(Context context, String[] labels, int[] icons) {
        this.context = context;
        this.labels = labels;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        // The count comes from labels alone, so icons must be at least as long, or getView throws
        // at the first missing index.
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids stay stable only while the arrays are
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.grid_image_item, parent, false);
        ImageView icon = view.findViewById(R.id.grid_item_image);
        TextView label = view.findViewById(R.id.grid_item_label);
        icon.setImageResource(icons[position]);
        label.setText(labels[position]);
        return view;
    }
}
