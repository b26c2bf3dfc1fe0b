/*
 * Turns touches on the selected slot's inner edges into drag steps for a listener. A down event
 * near an enabled edge of the selected slot collects every slot edge that lies on the same
 * fractional line. Each move then reports the pixel distance and direction along that line, and up
 * or cancel asks the listener to snap those edges and ends the drag. The owner must set the slots,
 * canvas size, selection and replace mode before touches arrive, because an edge's pixel position
 * is the slot's fractional bound times the canvas size.
 */
package com.braderia.collagemaker.collage.frame;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.braderia.collagemaker.collage.utils.EdgeDirections;

import java.util.ArrayList;
import java.util.List;

/**
 * Lies over the whole collage and lets the selected frame's inner edges be dragged. An edge moves
 * together with every frame edge on the same line. Touches away from those edges fall through to
 * the frames below.
 */
public class FrameSelectorView extends View {
    /**
     * Held by reference, not copied, so bounds the owner changes are seen on the next touch.
     */
    private List<ImageSlot> photoItems = new ArrayList<>();
    private OnEdgeAdjustListener listener;
    private int canvasWidth;
    private int canvasHeight;
    /**
     * -1 means no slot is selected, and then no edge can be dragged.
     */
    private int selectedIndex = -1;
    private boolean replaceMode;
    /**
     * Twenty density-independent pixels in screen pixels; at density 2, a touch within 40 px of an
     * edge grabs it.
     */
    private final float touchRange;
    /** (slot index, edge: 0 left, 1 right, 2 top, 3 bottom) of the line being dragged. */
    private final List<Point> draggedEdges = new ArrayList<>();
    /**
     * True while a left or right edge is dragged, so moves follow x; false for a top or bottom
     * edge, so moves follow y.
     */
    private boolean draggingVertical;
    /**
     * Position of the previous event, so each move reports only its own step.
     */
    private float lastX;
    private float lastY;

    public FrameSelectorView(Context context) {
        super(context);
        touchRange = 20 * context.getResources().getDisplayMetrics().density;
    }

    public void setPhotoItems(List<ImageSlot> photoItems) {
        this.photoItems = photoItems;
    }

    public void setCanvasSize(int canvasWidth, int canvasHeight) {
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
    }

    public void setOnImageClickListener(OnEdgeAdjustListener listener) {
        this.listener = listener;
    }

    public void setSelectedImageViewIndex(int index) {
        this.selectedIndex = index;
    }

    public void setReplaceMode(boolean replaceMode) {
        this.replaceMode = replaceMode;
    }

    /** Every slot edge on the line x = value (vertical) or y = value. */
    private List<Point> edgesOnLine(float value, boolean vertical) {
        // Edges match by exact float equality, so an edge joins the line only if its fraction is
        // identical; one slot's right at 0.5 and its neighbour's left at 0.5 both come back, as
        // (i, 1) and (j, 0).
        List<Point> edges = new ArrayList<>();
        for (int i = 0; i < photoItems.size(); i++) {
            RectF b = photoItems.get(i).bounds;
            if ((vertical ? b.left : b.top) == value) {
                edges.add(new Point(i, vertical ? 0 : 2));
            }
            if ((vertical ? b.right : b.bottom) == value) {
                edges.add(new Point(i, vertical ? 1 : 3));
            }
        }
        return edges;
    }

    /** Picks the selected slot's draggable edge under the touch, if any. */
    private boolean startEdgeDrag(float x, float y) {
        // Replace mode, or a negative or out-of-range index, leaves the touch unclaimed.
        if (replaceMode || selectedIndex < 0 || selectedIndex >= photoItems.size()) {
            return false;
        }
        ImageSlot slot = photoItems.get(selectedIndex);
        RectF b = slot.bounds;
        // An edge is grabbed only alongside its slot: a left or right edge needs the touch between
        // the slot's top and bottom, in pixels.
        boolean withinRows = y >= b.top * canvasHeight && y <= b.bottom * canvasHeight;
        boolean withinColumns = x >= b.left * canvasWidth && x <= b.right * canvasWidth;
        Float line = null;
        // The checks run left, right, top, bottom, and the first match wins, so near a corner the
        // vertical edge is taken. With width 1000, left 0.5 and range 40, a touch at x 520 gives
        // |520 - 500| = 20 < 40, so the line x = 0.5 is dragged.
        if (slot.leftHandle && withinRows && Math.abs(x - b.left * canvasWidth) < touchRange) {
            line = b.left;
            draggingVertical = true;
        } else if (slot.rightHandle && withinRows && Math.abs(x - b.right * canvasWidth) < touchRange) {
            line = b.right;
            draggingVertical = true;
        } else if (slot.topHandle && withinColumns && Math.abs(y - b.top * canvasHeight) < touchRange) {
            line = b.top;
            draggingVertical = false;
        } else if (slot.bottomHandle && withinColumns && Math.abs(y - b.bottom * canvasHeight) < touchRange) {
            line = b.bottom;
            draggingVertical = false;
        }
        if (line == null) {
            return false;
        }
        // Drops any edges left over from an earlier gesture.
        draggedEdges.clear();
        draggedEdges.addAll(edgesOnLine(line, draggingVertical));
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // Returning false on down lets the rest of the gesture go to the frames below.
                return startEdgeDrag(lastX, lastY);
            case MotionEvent.ACTION_MOVE:
                if (!draggedEdges.isEmpty() && listener != null) {
                    // On a vertical drag with lastX 500 and a new x of 488, delta is -12, reported
                    // as 12 px to the left.
                    float delta = draggingVertical ? event.getX() - lastX : event.getY() - lastY;
                    EdgeDirections.EdgeDirection direction = draggingVertical
                            ? (delta < 0 ? EdgeDirections.EdgeDirection.left : EdgeDirections.EdgeDirection.right)
                            : (delta < 0 ? EdgeDirections.EdgeDirection.up : EdgeDirections.EdgeDirection.down);
                    listener.onEdgeDrag(Math.abs(delta), direction, draggedEdges, draggingVertical);
                    // Updated only after reporting, so the next step is measured from here.
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!draggedEdges.isEmpty() && listener != null) {
                    // Passes a copy because the list is cleared right after.
                    listener.snapEdges(new ArrayList<>(draggedEdges), draggingVertical);
                }
                draggedEdges.clear();
                return true;
            default:
                return true;
        }
    }

    /**
     * Implemented by the owner to move slot bounds: onEdgeDrag gets a nonnegative pixel step with
     * its direction, and snapEdges gets the final set of edges once the finger lifts or the
     * gesture is cancelled.
     */
    public interface OnEdgeAdjustListener {
        void onEdgeDrag(double pixelDelta, EdgeDirections.EdgeDirection direction, List<Point> relatedItems, boolean vertical);

        void snapEdges(List<Point> selectedEdges, boolean vertical);
    }
}
