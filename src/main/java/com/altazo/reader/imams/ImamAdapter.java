/*
 * Binds each {prayer name, imam name} pair to one row of the imam list layout.
 */
package com.altazo.reader.imams;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altazo.reader.R;

import java.util.List;

/**
 * Rows of prayer name and imam name; each item is {prayer name, imam name}.
 */
public class ImamAdapter extends RecyclerView.Adapter<ImamAdapter.MyViewHolder> {

    /**
     * Held by reference, not copied; the owner clears and refills it and then calls
     * notifyDataSetChanged.
     */
    private List<String[]> imamsList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView prayerName, imamName;

        private MyViewHolder(View view) {
            super(view);
            prayerName = view.findViewById(R.id.txtPrayerName);
            imamName = view.findViewById(R.id.txtImamName);
        }
    }

    public ImamAdapter(List<String[]> imamsList) {
        this.imamsList = imamsList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.imam_list_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Each item must hold at least two strings, or indexing fails.
        String[] row = imamsList.get(position);
        holder.prayerName.setText(row[0]);
        holder.imamName.setText(row[1]);
    }

    @Override
    public int getItemCount() {
        return imamsList.size();
    }
}
