/*
 * Feeds a horizontal RecyclerView of bottom-bar entries and turns taps into calls on a
 * BottomBarListener. Each cell is sized to one fifth of a given width. onCreateViewHolder inflates
 * and sizes the cell, and onBindViewHolder paints it from the BottomBarItem's selected flag.
 * Binding also wires both the wrapper and the label to dispatchSelection, which routes the tap by
 * the item's label text. The last inflated view is kept in a field and its context is used to load
 * drawables, so binding depends on at least one view having been created.
 */
package com.braderia.collagemaker.collage.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braderia.collagemaker.collage.model.BottomBarItem;
import com.kitegames.collagemaker.R;

import java.util.ArrayList;

public class BottomBarAdapter extends RecyclerView.Adapter<BottomBarAdapter.BottomBarViewHolder> {
    /**
     * The caller's list is held by reference, so changes the caller makes show up on the next bind
     * or item count.
     */
    private ArrayList<BottomBarItem> items;
    private BottomBarListener listener;
    private int width;
    /**
     * Last view inflated in onCreateViewHolder; onBindViewHolder borrows its context to resolve
     * drawables.
     */
    View view;

    public BottomBarAdapter(ArrayList<BottomBarItem> list, BottomBarListener listener, int width) {
        items = list;
        this.listener = listener;
        this.width = width;
    }

    /**
     * Routes a tap by comparing the item's label with five fixed strings using exact,
     * case-sensitive equals, so "layouts" would not match "Layouts" and a label matching none of
     * them does nothing. Each branch checks listener for null, so an adapter built with a null
     * listener silently ignores taps.
     */
    private void dispatchSelection(int position) {

        if ("Layouts".equals(items.get(position).getLabel())) {
            if (listener != null) {
                listener.onLayoutsSelected(position);
            }
        }
        if ("Border".equals(items.get(position).getLabel())) {
            if (listener != null) {
                listener.onBorderSelected(position);
            }
        }
        if ("Background".equals(items.get(position).getLabel())) {
            if (listener != null) {
                listener.onBackgroundSelected(position);
            }
        }
        if ("Filters".equals(items.get(position).getLabel())) {
            if (listener != null) {
                listener.onFiltersSelected(position);
            }
        }

        if ("Replace".equals(items.get(position).getLabel())) {
            if (listener != null) {
                listener.onReplaceSelected(position);
            }
        }
    }

    @Override
    public void onBindViewHolder(BottomBarViewHolder holder, final int position) {
        // A selected entry gets the accent label colour and an unselected one a grey label, so the
        // colour follows the item's own flag on every bind.
        if (items.get(position).isSelected()) {
            holder.icon.setImageDrawable(view.getContext().getDrawable(items.get(position).getIconRes()));
            holder.label.setTextColor(Color.parseColor("#7400FF"));
        } else {
            holder.icon.setImageDrawable(view.getContext().getDrawable(items.get(position).getTextRes()));
            holder.label.setTextColor(Color.parseColor("#FF777777"));
        }
        holder.label.setText(items.get(position).getLabel());
        // Both the wrapper and the label take clicks, so a tap on either region dispatches the
        // same position, which is captured at bind time.
        holder.wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchSelection(position);
            }
        });
        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchSelection(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public BottomBarViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        View v = LayoutInflater.from(group.getContext())
                .inflate(R.layout.item_bottom_layout_hor, group, false);
        view = v;
        // Integer division: with width 1080 each cell is 216 px wide, and any remainder is
        // dropped, so five cells can total a few pixels less than width.
        int cellWidth = width / 5;
        RelativeLayout.LayoutParams positionParams = new RelativeLayout.LayoutParams(
                cellWidth,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        view.setLayoutParams(positionParams);
        return new BottomBarViewHolder(v);
    }

    public static class BottomBarViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView label;
        private LinearLayout wrapper;

        BottomBarViewHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.imageView);
            label = v.findViewById(R.id.textview);
            wrapper = v.findViewById(R.id.imageViewWrapper);
        }
    }

    /**
     * Callback for the five labelled entries; each method receives the adapter position that was
     * tapped.
     */
    public interface BottomBarListener {
        void onLayoutsSelected(int position);
        void onBorderSelected(int position);
        void onBackgroundSelected(int position);
        void onFiltersSelected(int position);
        void onReplaceSelected(int position);

    }
}
