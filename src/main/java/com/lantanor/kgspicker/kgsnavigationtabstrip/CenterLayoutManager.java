/*
 * A linear layout manager whose smooth scrolls end with the target item centered in the
 * RecyclerView instead of aligned to an edge. smoothScrollToPosition swaps in a scroller that
 * overrides the fit distance.
 */
package com.lantanor.kgspicker.kgsnavigationtabstrip;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public final class CenterLayoutManager extends LinearLayoutManager {
    public CenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CenterLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        Context context = recyclerView.getContext();
        RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(context);
        smoothScroller.setTargetPosition(position);
        this.startSmoothScroll(smoothScroller);
    }

    private static final class CenterSmoothScroller extends LinearSmoothScroller {
        public CenterSmoothScroller(Context context) {
            super(context);
        }

        // Scrolls so that the center of the view lands on the center of the box
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Returns how far the view must move. A box from 0 to 1000 has midpoint 500 and a view
            // from 700 to 900 has midpoint 800, so the result is -300, moving the view 300 pixels
            // toward the start. snapPreference is not used.
            int boxMidpoint = boxStart + (boxEnd - boxStart) / 2;
            int viewMidpoint = viewStart + (viewEnd - viewStart) / 2;
            return boxMidpoint - viewMidpoint;
        }
    }
}
