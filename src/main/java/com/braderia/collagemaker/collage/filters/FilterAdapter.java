/*
 * Lists the filters of one FilterCategory as preview tiles, each drawn by ImageLoader from the
 * item path and the shared bitmap. The chosen filter lives in the global DataController selection
 * as a pair of category order and position. onBindViewHolder reads it to highlight a tile, and a
 * click writes it, broadcasts "filter_selected" and tells the listener. Non-zero positions in
 * categories of order 2 or more show a pro icon and do not reach the listener while unlocked is
 * false. The context captured in onCreateViewHolder is what binding uses for colors and fonts.
 */
package com.braderia.collagemaker.collage.filters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.braderia.collagemaker.collage.CollageApplication;
import com.braderia.collagemaker.collage.filteredbitmapgenerator.DataController;
import com.braderia.collagemaker.collage.filteredbitmapgenerator.ImageLoader;
import com.braderia.collagemaker.collage.model.FilterCategory;
import com.braderia.collagemaker.collage.utils.PermissionSettings;
import com.braderia.collagemaker.collage.utils.ScreenUtils;
import com.kitegames.collagemaker.R;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static String TAG = "FilterAdapter";


    private @Nullable
    FilterCategory category;

    /**
     * When true, nothing counts as locked; setUnlocked rebinds every row so the pro icons refresh.
     */
    private boolean unlocked = false;

    private Bitmap bitmap;
    private Context context;
    // Set when a locked item was clicked, so the next click re-applies the selection
    private boolean pendingSelect = false;

    private FilterAdapterListener listener;

    public FilterAdapter(Boolean unlocked) {
        this.unlocked = unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
        notifyDataSetChanged();
    }

    public interface FilterAdapterListener {
        void onFilterItemSelected(View view);
    }


    @Override
    public int getItemCount() {
        if (category == null) {
            return 0;
        }
        return category.getItems().size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position is its own view type, so a recycled holder is only ever reused at the same
     * position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * The category order is how DataController selections tell categories apart; it needs a
     * non-null category.
     */
    private int getCategoryOrder() {
        return category.getOrder();
    }


    public void setCategory(FilterCategory category, Bitmap bitmap) {
        this.category = category;
        this.bitmap = bitmap;
        notifyDataSetChanged();
    }

    public void setListener(FilterAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final FilterViewHolder filterViewHolder = (FilterViewHolder) holder;

        // The listener is set again on every bind, and it reads the adapter position at click
        // time, not the position bound here.
        filterViewHolder.container.setOnClickListener(v -> onItemClick(holder, filterViewHolder, v));
        filterViewHolder.nameText.setText(getItemLabel(position));
        loadPreview(position, filterViewHolder.filterImage);
        // The unselected look is reset on every bind because holders are rebound; the selected
        // branch below overrides it.
        filterViewHolder.background.setBackgroundResource(R.drawable.filter_text_background);
        filterViewHolder.nameText.setTextColor(context.getResources().getColor(R.color.colorTextTabStrip));
        filterViewHolder.nameText.setTypeface(ResourcesCompat.getFont(context, R.font.roboto_regular));

        DataController.FilterSelection selection = DataController.instance.getSelection();
        Log.d(TAG, "selection: " + selection.toString());

        if (isLocked(getCategoryOrder(), position, unlocked)) {
            filterViewHolder.proIcon.setVisibility(View.VISIBLE);
        } else {
            filterViewHolder.proIcon.setVisibility(View.GONE);
        }
        // Runs after the lock check, so a locked tile can still show as selected.
        if (isSelected(position, selection)) {
            filterViewHolder.background.setBackgroundResource(R.drawable.text_gradient_color);
            filterViewHolder.nameText.setTextColor(context.getResources().getColor(R.color.white));
            filterViewHolder.nameText.setTypeface(ResourcesCompat.getFont(context, R.font.roboto_regular));

        }

    }

    /** A filter needs a purchase in categories of order 2 or more, except "None". */
    public static boolean isLocked(int categoryOrder, int position, boolean unlocked) {
        // For example, order 2, position 3 and unlocked false give true; order 1 or unlocked true
        // give false.
        return categoryOrder >= 2 && position != 0 && !unlocked;
    }

    private String getItemLabel(int position) {
        // Position 0 is always "None"; otherwise the label is the first letter of the item path
        // upper-cased plus the position, so "sepia.png" at position 3 gives "S3".
        return (position == 0) ? "None" : category.getItem(position).substring(0, 1).toUpperCase() + position;
    }


    private boolean isSelected(int position, DataController.FilterSelection selection) {
        Log.d(TAG, "marek---> position: " + position + " filter: " + selection);
        // When the selected filter is 0, the "None" tile of every category matches, whatever the
        // stored category.
        if (position == 0 && selection.filter == 0) {
            return true;
        } else {
            return getCategoryOrder() == selection.category && position == selection.filter;
        }
    }

    private void onItemClick(RecyclerView.ViewHolder holder, FilterViewHolder filterViewHolder, View v) {
        int currentSelectedPosition;
        // The stored selection is read before it may be overwritten, so the comparison below sees
        // the previous choice.
        int lastSelectedPosition = DataController.instance.getSelection().filter;
        currentSelectedPosition = holder.getAdapterPosition();
        Log.d("FilterSelection", "currentSelectedPosition " + currentSelectedPosition + "  lastSelectedPosition " + lastSelectedPosition);
        // A pending locked click forces the store again, even on the same position; the same
        // position in another category is another filter.
        if (pendingSelect || lastSelectedPosition != currentSelectedPosition || DataController.instance.getSelection().category != getCategoryOrder()) {
            DataController.FilterSelection selection = new DataController.FilterSelection(getCategoryOrder(), currentSelectedPosition);
            Log.d(TAG, "set selection to : " + selection.toString());
            DataController.instance.setSelection(selection);
            // The broadcast goes out only when the stored selection changes or a locked click is
            // pending, not on repeated clicks of the same unlocked tile.
            sendFilterSelectedBroadcast(context);
            pendingSelect = false;
        }

        // A locked tile's selection is still stored and broadcast above; only the listener call
        // and the rebind are held back.
        if (!isLocked(getCategoryOrder(), currentSelectedPosition, unlocked)) {
            if (listener != null) {
                listener.onFilterItemSelected(filterViewHolder.itemView);
            }
            // Rebinds every row so the highlight moves to the new tile.
            notifyDataSetChanged();
        } else {
            // A locked click ("None" is never locked) arms pendingSelect, so the next click stores
            // its selection again.
            pendingSelect = true;
        }
    }


    private void sendFilterSelectedBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("filter_selected");
        context.sendBroadcast(intent);
    }

    /**
     * The parameter is the adapter position; the category item at that position is the path handed
     * to ImageLoader along with the shared source bitmap.
     */
    private void loadPreview(int order, final ImageView imageView) {
        String path = category.getItem(order);
        ImageLoader.getInstance().displayImage(path, bitmap, imageView);

    }

    private static class FilterViewHolder extends RecyclerView.ViewHolder {

        ImageView filterImage;
        View container;
        TextView nameText;
        View background;
        private final ImageView proIcon;


        FilterViewHolder(View itemView) {
            super(itemView);
            filterImage = itemView.findViewById(R.id.filterImageView);
            container = itemView.findViewById(R.id.containerView);
            nameText = itemView.findViewById(R.id.filterName);
            background = itemView.findViewById(R.id.textBackground);
            proIcon = itemView.findViewById(R.id.iv_pro);
        }


    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Inflated with a null parent, so the layout params from the XML are dropped and replaced
        // below.
        View view = layoutInflater.inflate(R.layout.item_recycler_view_filter_image, null);
        context = parent.getContext();
        // Tiles are sized from the screen width, five across on phones and seven on tablets; a
        // 1080 px screen on a phone gives tiles 216 px tall and (int)(216 * 0.8) = 172 px wide.
        int numOfItem = 5;
        if (PermissionSettings.isTablet(CollageApplication.Companion.getContext())) {
            numOfItem = 7;
        }
        int itemHeight = (ScreenUtils.getScreenWidth(context) / numOfItem);
        Log.d(TAG, "item itemHeight: " + itemHeight + " height: " + parent.getMeasuredHeight());

        view.setLayoutParams(new ViewGroup.LayoutParams((int) (itemHeight * 0.8), itemHeight));
        return new FilterAdapter.FilterViewHolder(view);


    }


}
