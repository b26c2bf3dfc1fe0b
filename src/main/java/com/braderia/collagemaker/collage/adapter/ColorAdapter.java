/*
 * Shows a list of colours as swatch bitmaps in a RecyclerView and tracks one selected position.
 * Each colour arrives as a decimal integer string, which is parsed on bind and drawn as a square
 * bitmap. A tap broadcasts the index with the action "color_selected" and makes that index the
 * selected position. It then rebinds every row so the selection marker moves, and finally calls
 * the optional OnColorClickListener. setColors must be called before the adapter is attached,
 * since getItemCount reads the list directly.
 */
package com.braderia.collagemaker.collage.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.braderia.collagemaker.collage.utils.ImageUtils;
import com.braderia.collagemaker.collage.utils.StorageUtils;
import com.kitegames.collagemaker.R;

import java.util.List;

public class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<String> colors;

    private int cellSize;
    private int cellHeight;
    private int cellWidth;
    OnColorClickListener listener;
    private Context context;
    /**
     * Index of the highlighted swatch, starting at the first; it is public and changed both by
     * taps and by setSelectedPosition.
     */
    public int selectedPosition = 0;

    /**
     * Sends an implicit broadcast with action "color_selected" and the tapped index under extra
     * "colorindex", so receivers elsewhere learn of the choice without holding this adapter.
     */
    private void broadcastColorIndex(Context context, int index) {
        Log.d("babysniper", context + " " + index);
        Intent intent = new Intent();
        intent.setAction("color_selected");
        intent.putExtra("colorindex", index);
        context.sendBroadcast(intent);
    }

    public interface OnColorClickListener {
        void onItemClick(View itemView, int position);
    }

    public void setColors(List<String> colors) {
        this.colors = colors;
    }

    public void setOnColorClickListener(OnColorClickListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the highlight from outside, and rebinds every row because the previously selected row
     * is not tracked separately.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        Log.d("colorChooserFragment","In the Adapter " + selectedPosition);
        notifyDataSetChanged();
    }

    public void setCellSize(int size) {
        cellSize = size;
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning the position makes each position its own view type, so RecyclerView never reuses a
     * holder made for one position at another.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ColorViewHolder colorHolder = (ColorViewHolder) holder;

        // The swatch bitmap is this 50 dp pixel size plus 5 px in each direction, so it stays
        // square.
        int patternPixels = StorageUtils.dpToPixels(50, context);
        ImageView image = colorHolder.colorImage;
        // Integer.parseInt throws NumberFormatException on any entry that is not a plain decimal
        // integer, so colours must be stored as signed int strings such as "-1".
        image.setImageBitmap(ImageUtils.createColorBitmap(context.getResources(), Integer.parseInt(colors.get(position)), patternPixels + 5, patternPixels + 5));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: broadcast first, then update the selection and rebind, then the
                // listener, so the listener already sees selectedPosition set to the tapped index.
                broadcastColorIndex(context, position);
                selectedPosition = position;
                notifyDataSetChanged();
                v.setSelected(true);
                if (listener != null) {
                    listener.onItemClick(colorHolder.itemView, position);
                }
            }
        });

        // update selector position
        if (selectedPosition == position) {
            Log.d("position",selectedPosition + " " + position);
            // When selected, positions 1 through 6 show blackIndicator, while position 0 and
            // positions 7 onward show selectedIndicator.
            if (position >=1 && position <= 6) {
                colorHolder.blackIndicator.setVisibility(View.VISIBLE);
            } else {
                colorHolder.selectedIndicator.setVisibility(View.VISIBLE);
            }
        } else {
            // Both markers are hidden on an unselected row because that row may have shown either
            // one on an earlier bind while it was selected.
            colorHolder.blackIndicator.setVisibility(View.INVISIBLE);
            colorHolder.selectedIndicator.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.recycler_view_item_color, null);

        // onBindViewHolder uses the context captured here, so binding relies on onCreateViewHolder
        // having run first, which RecyclerView does for every holder it binds.
        context = viewGroup.getContext();
        cellHeight = viewGroup.getMeasuredHeight() - 60;
        cellWidth = cellHeight;

        return new ColorViewHolder(v);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    static class ColorViewHolder extends RecyclerView.ViewHolder {
        ImageView colorImage;
        View container, selectedIndicator, blackIndicator;

        ColorViewHolder(View v) {
            super(v);
            colorImage = v.findViewById(R.id.colorImageView);
            container = v.findViewById(R.id.containerView);
            selectedIndicator = v.findViewById(R.id.selectedColorIndicator);
            blackIndicator = v.findViewById(R.id.selectedblackIndicator);
        }
    }
}
