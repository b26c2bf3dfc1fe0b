/*
 * Binds a list of TabItem objects to RecyclerView rows. Each row shows its title capitalized. The
 * row whose position equals selectedPosition also shows its indicator and highlight text color. A
 * tap on a row's container goes through the holder's weak adapter reference to the optional
 * OnItemClickListener, which receives the clicked position. Selection changes only through
 * setSelectedPosition. Both that method and setTabItems rebind every row.
 */
package com.lantanor.kgspickerCollage.kgsnavigationtabstrip;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.collage.picker.IdRes;
import app.collage.picker.LayoutRes;

import kotlin.text.StringsKt;

import java.lang.ref.WeakReference;

import timber.log.Timber;
import java.util.ArrayList;
import java.util.List;

public final class TabStripAdapter extends RecyclerView.Adapter<TabStripAdapter.TabViewHolder> {
    private static final String TAG = TabStripAdapter.class.getName();
    public static final Companion Companion = new Companion(null);
    /**
     * Starts at 0, so the first tab is highlighted until setSelectedPosition is called. The value
     * is never range-checked.
     */
    private int selectedPosition;
    private List<TabItem> tabItems = new ArrayList<>();
    private OnItemClickListener itemClickListener;

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }

    public TabStripAdapter(List<TabItem> list) {
        this.tabItems = list;
    }

    /**
     * Static accessor used by the holder's click handler to read the listener, which may be null.
     */
    public static final OnItemClickListener getItemClickListener(TabStripAdapter tabStripAdapter) {
        return tabStripAdapter.itemClickListener;
    }

    public final int getSelectedPosition() {
        return this.selectedPosition;
    }

    public final TabItem getSelectedTab() {
        Log.d("pickertest1",String.valueOf(this.selectedPosition)+" "+this.tabItems.size());
        // Returns null for an empty list or an out-of-range position. With three tabs, positions
        // -1 and 3 both give null rather than throwing.
        if (this.tabItems.size() == 0) {
            return null;
        }
        int i = this.selectedPosition;
        if (i < 0 || i >= this.tabItems.size()) {
            return null;
        }
        return this.tabItems.get(this.selectedPosition);
    }

    @Override
    public void onBindViewHolder(TabViewHolder tabViewHolder, int position) {
        tabViewHolder.bind(this.tabItems.get(position));
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Timber.d("onCreateViewHolder");
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.tabItem, viewGroup, false);
        return new TabViewHolder(inflate, this);
    }

    public final void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // Rebinding every row lets both the previous and the new selected tab redraw their
        // indicator and color.
        notifyDataSetChanged();
    }

    public final void setItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return this.tabItems.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id belongs to a slot rather than to a particular TabItem.
        return position;
    }


    @Override
    public int getItemViewType(int position) {
        // A distinct view type for each position means a recycled holder is only reused at the
        // same position.
        return position;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public final void setTabItems(List<TabItem> list) {
        // The list is stored as given and every row is rebound. selectedPosition is left
        // unchanged, so it can point past the end of a shorter list.
        this.tabItems = list;
        notifyDataSetChanged();
    }

    public static final class TabViewHolder extends RecyclerView.ViewHolder {
        /**
         * Held weakly so a holder doesn't keep the adapter reachable. Every read must handle null.
         */
        private final WeakReference<TabStripAdapter> adapterRef;

        public TabViewHolder(View view, TabStripAdapter tabStripAdapter) {
            super(view);
            this.adapterRef = new WeakReference<>(tabStripAdapter);
        }

        public final void bind(TabItem tabItem) {
            View view = this.itemView;
            String title = tabItem.getTitle();
            TextView textView = view.findViewById(IdRes.tabTitle);
            textView.setText(StringsKt.capitalize(title));
            int adapterPosition = getAdapterPosition();
            TabStripAdapter tabStripAdapter = this.adapterRef.get();
            // If the adapter has been collected, the comparison falls back to 0, so only the first
            // row is drawn as selected.
            if (adapterPosition == (tabStripAdapter != null ? tabStripAdapter.getSelectedPosition() : 0)) {
                // Selected rows show the indicator and use the highlight color. The other rows
                // hide it and use the other color.
                RelativeLayout relativeLayout = view.findViewById(IdRes.indicatorContainer);
                relativeLayout.setVisibility(View.VISIBLE);
                textView.setTextColor(Color.parseColor("#7400FF"));
            } else {
                RelativeLayout relativeLayout = view.findViewById(IdRes.indicatorContainer);
                // INVISIBLE keeps the indicator's space so tab sizes stay the same.
                relativeLayout.setVisibility(View.INVISIBLE);
                textView.setTextColor(Color.parseColor("#7D7D7D"));
            }
            ((ConstraintLayout) view.findViewById(IdRes.tabContainer)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view2) {
                    TabStripAdapter tabStripAdapter2 = (TabStripAdapter) TabStripAdapter.TabViewHolder.getAdapter(TabStripAdapter.TabViewHolder.this).get();
                    if (tabStripAdapter2 != null) {
                        TabStripAdapter.OnItemClickListener itemClickListener = TabStripAdapter.getItemClickListener(tabStripAdapter2);
                        if (itemClickListener != null) {
                            // The position is read at click time, so it reflects any moves since
                            // binding. Selection isn't changed here; the listener must call
                            // setSelectedPosition for the highlight to move.
                            itemClickListener.onItemClick(TabStripAdapter.TabViewHolder.this.getAdapterPosition());
                        }
                    }
                }
            });
        }

        /**
         * Static accessor for the weak adapter reference, read by the click handler above.
         */
        public static final WeakReference getAdapter(TabViewHolder tabViewHolder) {
            return tabViewHolder.adapterRef;
        }
    }
}
