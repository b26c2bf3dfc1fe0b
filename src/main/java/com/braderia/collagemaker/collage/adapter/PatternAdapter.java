/*
 * Lists pattern images loaded from string paths in a RecyclerView and marks one selected position.
 * Entries past the first four get a pro badge unless showAll is set. onBindViewHolder chooses the
 * badge, loads the bitmap through ImageUtils.loadBitmap and wires a click handler, while
 * onCreateViewHolder captures the context that binding uses. On a tap, free entries move the
 * selection, and so do all entries when showAll is true. Badged entries only notify the listener,
 * leaving the caller to decide what a tap on a locked pattern means.
 */
package com.braderia.collagemaker.collage.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.braderia.collagemaker.collage.utils.ImageUtils;
import com.kitegames.collagemaker.R;

import java.util.List;

public class PatternAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<String> items;

    private Context context;

    private int itemWidth;
    private int viewHeight;

    private int itemHeight;
    OnPatternClickListener listener;
    public int selectedPosition = 0;
    /**
     * When true every pattern counts as unlocked: no badge is shown and any tap moves the
     * selection.
     */
    private boolean showAll = false;

    /**
     * Assigns the argument straight to showAll, so passing true unlocks every entry; all rows are
     * rebound so the badges update at once.
     */
    public void setLocked (boolean showAll) {
        this.showAll = showAll;
        notifyDataSetChanged();
    }

    public interface OnPatternClickListener {
        void onItemClick(View itemView, int position);
    }
    public PatternAdapter(boolean toggler) {
        this.showAll = toggler;
    }

    public void setOnItemClickListener(OnPatternClickListener listener) {
        this.listener = listener;
    }

    public void setItemWidth(int width) {
        itemWidth = width;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    /**
     * Moves the highlight from outside and rebinds every row so the old selector is hidden.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        Log.d("colorChooserFragment", "In the Adapter " + selectedPosition);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning the position makes each position its own view type, so holders are never shared
     * between positions.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final PatternViewHolder patternHolder = (PatternViewHolder) holder;

        ImageView image = patternHolder.image;
        // With showAll false, positions 0 to 3 are free and 4 onward carry the badge: position 3
        // shows none, position 4 shows it.
        if (showAll) {
            patternHolder.proBadge.setVisibility(View.GONE);
        } else if (position > 3) {
            patternHolder.proBadge.setVisibility(View.VISIBLE);
        } else {
            patternHolder.proBadge.setVisibility(View.GONE);
        }
        // The bitmap is loaded again on every bind, on the thread RecyclerView binds on.
        image.setImageBitmap(ImageUtils.loadBitmap(context, items.get(position)));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same threshold as the badge: position < 4 covers exactly the unbadged positions
                // 0 to 3.
                if (showAll || position < 4) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                    v.setSelected(true);
                    if (listener != null) {
                        listener.onItemClick(patternHolder.itemView, position);
                    }
                } else {
                    // A locked tap leaves selectedPosition and the highlight unchanged, but the
                    // listener still receives the position.
                    v.setSelected(true);
                    if (listener != null) {
                        listener.onItemClick(patternHolder.itemView, position);
                    }
                }
            }
        });

        // update selector position
        Log.d("position",selectedPosition + " " + position);
        if (selectedPosition == position) {
            patternHolder.selector.setVisibility(View.VISIBLE);
        } else {
            patternHolder.selector.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.recycler_view_item_pattern, null);

        // Binding reads the context captured here, so it depends on onCreateViewHolder having run
        // for the holder.
        context = viewGroup.getContext();
        viewHeight = viewGroup.getMeasuredHeight() - 60;
        itemHeight = viewHeight;

        return new PatternViewHolder(v);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    static class PatternViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        View container, selector;
        private final View proBadge;

        PatternViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.patternImageView);
            container = v.findViewById(R.id.containerView);
            selector = v.findViewById(R.id.patternselector);
            proBadge = v.findViewById(R.id.iv_pro);
        }
    }
}
