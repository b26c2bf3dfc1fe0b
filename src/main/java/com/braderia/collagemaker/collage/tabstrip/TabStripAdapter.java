/*
 * Shows one tab per TabItem title in a RecyclerView, marking the tab at selectedPosition with a
 * visible indicator and category_color text and greying the others. A click on a tab calls
 * selectItem, which rebinds every row so only the new tab is marked, and then passes the tab view
 * to the TabClickListener. Until position 0 has been laid out, each bind also registers a one-shot
 * layout callback, which reports the first tab's view to the listener.
 */
package com.braderia.collagemaker.collage.tabstrip;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.kitegames.collagemaker.R;
import com.lantanor.kgspickerCollage.kgsnavigationtabstrip.TabItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TabStripAdapter extends RecyclerView.Adapter<TabStripAdapter.TabViewHolder> {

    private static final String TAG = "TabStripAdapter";

    /**
     * Caches the title, indicator and container views of one item_tab_strip row; the adapter is
     * held only weakly, so a holder never keeps the adapter reachable.
     */
    static class TabViewHolder extends RecyclerView.ViewHolder {

        private WeakReference<TabStripAdapter> adapterRef;
        private View containerView;
        private TextView titleView;
        private View indicatorView;

        public TabViewHolder(View itemView, TabStripAdapter adapter) {
            super(itemView);
            adapterRef = new WeakReference<>(adapter);
            titleView = itemView.findViewById(R.id.text_view_title);
            indicatorView = itemView.findViewById(R.id.view_indicator);
            containerView = itemView.findViewById(R.id.constraint_layout_tab_container);
        }

    }

    /**
     * onTabLaidOut fires for position 0 after its first layout; onTabClicked fires after the
     * selection has already moved to the clicked tab.
     */
    public static interface TabClickListener {
        void onTabLaidOut(View tab);

        void onTabClicked(View tab);
    }

    /**
     * The constructor stores the caller's list itself rather than a copy, so later changes to that
     * list must be followed by a notify call.
     */
    private List<TabItem> items = new ArrayList<>();
    private TabClickListener listener;
    /**
     * Starts at 0, so the first tab is marked until setSelectedPosition or selectItem changes it.
     */
    private int selectedPosition = 0;
    private boolean initialLayoutDone = false;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public TabStripAdapter(List<TabItem> items) {
        this.items = items;
    }

    @Override
    @NonNull
    public TabViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder: ");
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tab_strip, parent, false);
        return new TabViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(@NonNull TabViewHolder holder, int position) {
        // getTitle is read on each bind, so a changed title shows once that row is rebound.
        String title = items.get(position).getTitle();
        holder.titleView.setText(title);
        final Context context = holder.containerView.getContext();
        if (position == selectedPosition) {
            holder.indicatorView.setVisibility(View.VISIBLE);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.category_color));
        } else {
            holder.indicatorView.setVisibility(View.INVISIBLE);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.border_view_background));
        }

        // Report the first tab once it has been laid out
        if (listener != null && !initialLayoutDone) {
            // Each listener removes itself on its first layout; once position 0 lays out,
            // initialLayoutDone stops later binds from adding more.
            holder.containerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    holder.containerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // position is the value captured at bind time, so only a row bound as position
                    // 0 can report the initial layout.
                    if (position == 0) {
                        listener.onTabLaidOut(holder.containerView);
                        initialLayoutDone = true;
                    }
                }
            });
        }

        // Set again on every bind, replacing the earlier listener, so a click always uses the
        // position of the latest bind.
        holder.containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "Clicked on: " + position);
                selectItem(position);
                if (listener != null) {
                    listener.onTabClicked(holder.containerView);
                }
            }
        });
    }

    /**
     * notifyDataSetChanged rebinds every visible row, which hides the old indicator and shows the
     * new one; the position is not range-checked.
     */
    public void selectItem(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // With setHasStableIds(true), as TabStripHelper sets it, each row's id equals its
        // position.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public void setTabClickListener(TabClickListener clickListener) {
        listener = clickListener;
    }

    /**
     * Unlike selectItem this does not notify, so it only affects rows bound later; TabStripHelper
     * calls it before the adapter is attached.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
