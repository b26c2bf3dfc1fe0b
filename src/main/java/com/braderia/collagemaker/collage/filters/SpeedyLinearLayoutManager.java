/*
 * A LinearLayoutManager whose smooth scrolls to a position use a LinearSmoothScroller with a
 * short, fixed time per pixel.
 */
package com.braderia.collagemaker.collage.filters;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SpeedyLinearLayoutManager extends LinearLayoutManager {

    private static final String TAG = SpeedyLinearLayoutManager.class.getName();

    /**
     * This four-argument constructor is the one RecyclerView calls when the layout manager is
     * named in XML through the layoutManager attribute.
     */
    public SpeedyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        Log.d(TAG, "smooth scrolling....");
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            // At densityDpi 480 this gives about 0.0104 ms per pixel, so a 1000-pixel scroll takes
            // roughly 10 ms. A smaller value means a faster scroll.
            @Override
            protected float calculateSpeedPerPixel (DisplayMetrics displayMetrics) {
                // Milliseconds spent per pixel scrolled.
                return 5f / displayMetrics.densityDpi;
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return super.computeScrollVectorForPosition(targetPosition);
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
