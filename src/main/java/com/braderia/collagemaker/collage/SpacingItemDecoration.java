/*
 * Gives each RecyclerView item half the spacing on its left and right and none above or below, so
 * neighbouring items sit one full spacing apart.
 */
package com.braderia.collagemaker.collage;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Halving is integer division: a spacing of 7 gives 3 per side and a gap of 6.
        outRect.left = spacing / 2;
        outRect.right = spacing / 2;
        outRect.bottom = 0;
        outRect.top = 0;
    }
}
