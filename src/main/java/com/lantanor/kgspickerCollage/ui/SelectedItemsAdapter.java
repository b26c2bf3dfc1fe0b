/*
 * Binds a list of ImageItem paths to picker_selected_item rows, loading each path into the row's
 * image through ImageLoader with no callback. A tap on a row goes to whatever listener
 * setItemListener last stored. The list is kept by reference and is swapped whole through
 * setItems, which redraws every row.
 */
package com.lantanor.kgspickerCollage.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.collage.picker.utils.ImageLoader;

import com.kitegames.collagemaker.R;

import java.util.ArrayList;

/** The strip of selected photos; a tap on one tells the ItemListener. */
public class SelectedItemsAdapter extends RecyclerView.Adapter<SelectedItemsAdapter.SelectedViewHolder> {
    /**
     * Kept by reference, not copied; getItemCount reads its size, so it must not be null.
     */
    private ArrayList<ImageItem> items;
    private ItemListener itemListener;

    public SelectedItemsAdapter(ArrayList<ImageItem> items) {
        this.items = items;
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setItems(ArrayList<ImageItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public SelectedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SelectedViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.picker_selected_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SelectedViewHolder holder, int position) {
        ImageItem item = items.get(position);
        ImageLoader.instance.load(item.getPath(), holder.image, null);
        // The listener field is read when the click happens, so a listener set after binding still
        // gets taps; with none set, taps are ignored.
        holder.itemView.setOnClickListener(v -> {
            if (itemListener != null) {
                itemListener.onItemClicked(item);
            }
        });
    }

    static class SelectedViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        SelectedViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.picker_selected_image);
        }
    }
}
