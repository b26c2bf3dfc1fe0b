/*
 * Snaps a RecyclerView one page at a time like PagerSnapHelper, reports each chosen fling target
 * position to a SnapListener, and computes the final snap distance from the target's start edge.
 */
package kgs.com.promobannerlibrary;

import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.braderia.collagemaker.collage.config.DebugLog;

class CustomPagerSnapHelper extends PagerSnapHelper {
    private int totalWidth, itemWidth;
    private OrientationHelper orientationHelper;
    private SnapListener snapListener;

    CustomPagerSnapHelper(OrientationHelper orientationHelper, int totalWidth, int itemWidth, SnapListener listener) {
        this.orientationHelper = orientationHelper;
        this.totalWidth = totalWidth;
        this.itemWidth = totalWidth;
        this.snapListener = listener;
    }

    @Nullable
    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        DebugLog.log("target view: "+targetView.getVerticalScrollbarPosition());
        int[] out = new int[2];
        out[0] = orientationHelper.getDecoratedStart(targetView) - (totalWidth - itemWidth) / 2;
        return out;
    }

    public void setSnapListener(SnapListener snapListener){
        this.snapListener = snapListener;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        int targetPosition = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
        Log.d("tomasppp",targetPosition+" ");
        if(snapListener!=null){
            snapListener.onSnapped(targetPosition);
        }
        return targetPosition;
    }

    public interface SnapListener{
        void onSnapped(int position);
    }
}
