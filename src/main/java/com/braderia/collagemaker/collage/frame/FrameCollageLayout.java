/*
 * Lays out a collage as one FrameImageView per ImageSlot, placing each by its slot's fractional
 * bounds times the canvas size, with a full-canvas highlight view and selector view stacked above.
 * buildFrames or buildReadOnlyFrames must run first, because they set the canvas size and create
 * the views that selection, edge, drag and render calls use. Edge moves reported by the selector
 * change the shared slot bounds in place, and then every frame is laid out again through
 * bindPhotoItem. Dragging one frame onto another swaps their photos on drop. Slot image paths are
 * kept in step with AppPreferences lists indexed like photoItems, and renderToBitmap draws all
 * frames into one bitmap at outputScale.
 */
package com.braderia.collagemaker.collage.frame;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.braderia.collagemaker.collage.config.DebugLog;
import com.braderia.collagemaker.collage.utils.AppPreferences;
import com.braderia.collagemaker.collage.utils.BitmapLoader;
import com.braderia.collagemaker.collage.utils.EdgeDirections;
import com.braderia.collagemaker.collage.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its own frame views and to the selector view, so taps, drag starts and edge
 * adjustments all come back into this layout.
 */
public class FrameCollageLayout extends RelativeLayout implements
        FrameImageView.OnImageInteractionListener,FrameSelectorView.OnEdgeAdjustListener{

    private static final String TAG = FrameCollageLayout.class.getSimpleName();
    /**
     * Canvas size in pixels set by the build methods; slot bounds are fractions of it, so every
     * pixel position here is a bounds value multiplied by one of these.
     */
    private int canvasWidth;
    private int canvasHeight;
    /**
     * Set by onPointerDown when another frame is already being touched; startImageDrag will not
     * start a drag while it is true.
     */
    private boolean multiTouch;
    OnFrameLayoutTouchListener touchListener;
    /**
     * Created only by buildFrames, so selection, replace-mode and highlight calls need that method
     * to have run first.
     */
    private FrameSelectionView highlightView;
    private Context context;
    /**
     * The caller's slots; their bounds and imagePath are changed in place here, so anyone holding
     * the same ImageSlot objects sees the changes.
     */
    private List<ImageSlot> photoItems;
    /**
     * Kept in the same order as photoItems: the frame at index i shows photoItems.get(i), which
     * the rebind loops and selection code rely on.
     */
    private List<FrameImageView> frameViews;
    private List<FrameSelectionView> spareViews;

    /**
     * Full-canvas view added last in buildFrames, so it sits above every frame and the highlight.
     */
    FrameSelectorView selectorView;
    /**
     * Drag state carried across DragEvent callbacks: dragStarted means a previous location is
     * known, dragAllowed turns false after too large a jump, and dragSucceeded decides whether the
     * drop swaps photos.
     */
    boolean dragSucceeded=false;
    boolean dragStarted=false;
    boolean dragAllowed=true;
    /**
     * Last drag position in canvas coordinates, used to measure the jump between consecutive
     * location events.
     */
    PointF lastDragPoint;
    /**
     * Attached to every frame when there is more than one slot; each frame receives events in its
     * own local coordinates.
     */
    View.OnDragListener dragListener = new View.OnDragListener() {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    Log.d("DragLongPress","Drag Event--->>>> ACTION_DRAG_STARTED viewId = ");
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    Log.d("DragLongPress","Drag Event--->>>> ACTION_DRAG_ENTERED  viewId = "+((FrameImageView) v).viewId);
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    Log.d("DragLongPress","Drag Event--->>>> ACTION_DRAG_EXITED viewId = "+((FrameImageView) v).viewId+" x = "+event.getX()+", y="+event.getY());
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:

                    // Event coordinates are local to the frame under the finger; converting them
                    // to canvas coordinates lets points reported by different frames be compared.
                    PointF p = toGlobalPoint((FrameImageView) v, event);

                    float x = p.x;
                    float y = p.y;

                    if (dragStarted&& dragAllowed) {
                        // Straight-line jump from the last location: from (200,300) to (260,380)
                        // it is sqrt(3600+6400) = 100, which still counts as a steady drag;
                        // anything above 100 px cancels the swap for the rest of the gesture.
                        float distance= (float) Math.sqrt((lastDragPoint.x-x)*(lastDragPoint.x-x)+ (lastDragPoint.y-y)*(lastDragPoint.y-y));
                        if(distance>100) {
                            dragSucceeded=false;
                            dragStarted=false;
                            dragAllowed=false;
                        }
                        else
                            dragSucceeded=true;
                    }
                    // Stored even on the first location event, so the next event has a reference
                    // point.
                    lastDragPoint=p;
                    dragStarted = true;
                    break;
                case DragEvent.ACTION_DROP:
                    Log.d("DragLongPress","Drag Event--->>>> ACTION_DROP  dragSucces= "+dragSucceeded);
                    // The local state is the view passed to startDrag, i.e. the frame the drag
                    // began on.
                    FrameImageView draggedView = (FrameImageView) event.getLocalState();
                    // The source frame is made visible again on every drop, whether or not a swap
                    // follows.
                    draggedView.setVisibility(View.VISIBLE);
                    if (dragSucceeded) {
                        DebugLog.logWarning("Drag Event", "Dropped: x=" + event.getX() + ", y=" + event.getY());

                        FrameImageView receiver = (FrameImageView) v;
                        // Null when the drop point lies on the dragged frame itself or on no
                        // frame, which leaves both photos in place.
                        FrameImageView holder = findDropTarget(receiver, event);

                        if (holder != null) {
                            // if the two views we are swapping are not empty
                            if (holder.getPhotoItem() != null && draggedView.getPhotoItem() != null) {
                                holder.swapWith(draggedView);
                            }
                        }
                    }
                    // Flags are reset only here, so the next drag begins with no last point and
                    // with dragging allowed again.
                    dragSucceeded = false;
                    dragStarted = false;
                    dragAllowed=true;
                    break;
                default:
                    break;
            }
            // Returning true for every action, including ACTION_DRAG_STARTED, keeps the view
            // receiving the later events of the drag.
            return true;
        }
    };

    /**
     * Multiplier from the on-screen canvas to the rendered bitmap; with 2.0 a 500x500 canvas
     * renders as 1000x1000.
     */
    private float outputScale = 1.0f;



    /**
     * When preferences hold image paths, they overwrite each slot's imagePath by index, so that
     * list must have at least as many entries as photoItems or get(i) throws.
     */
    public FrameCollageLayout(Context context, List<ImageSlot> photoItems) {
        super(context);
        this.context = context;

        frameViews = new ArrayList<>();
        spareViews = new ArrayList<>();
        Log.d("newImage","mPhotoItems.get(i).imagePath : "+ AppPreferences.getInstance().getImagePath()+"    "+ AppPreferences.getInstance().getPoints().size());

        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        this.photoItems = photoItems;

        if(AppPreferences.getInstance().getImagePaths().size() > 0){
            for (int i = 0; i <this.photoItems.size() ; i++) {
                Log.d("ImageCheck","mPhotoItems.get(i).imagePath :  "+ this.photoItems.get(i).imagePath+"    "+ AppPreferences.getInstance().getImagePaths().get(i));
                this.photoItems.get(i).imagePath = AppPreferences.getInstance().getImagePaths().get(i);
                Log.d("ImageCheck","After    mPhotoItems.get(i).imagePath :  "+ this.photoItems.get(i).imagePath+"    "+ AppPreferences.getInstance().getImagePaths().get(i));

            }
        }

    }

    /*
     * Creating a LayoutParams setting the view layout width and height, the set the calculated margin left and the calculated margin top,this
     * params, put these value into LayoutParams, then view.setLayoutParams
     *
     */
    private FrameImageView createFrameView(ImageSlot slot, float sizeFactor, float zoom, float calculatedXShift, int index) {
        // readOnly is read when the view is created, which is why buildReadOnlyFrames sets it
        // before building.
        FrameImageView iv = new FrameImageView(this.getContext(), slot, index,readOnly);


        int outputWidth = (int) (canvasWidth);
        // Pixel origin is the canvas size times the fraction, truncated: left 0.333 on a 1000 px
        // canvas gives 333.
        int outputXPos = (int) (canvasWidth * slot.bounds.left);
        int outputYPos = (int) (canvasHeight * slot.bounds.top);

        // Slots whose right or bottom bound is exactly 1 take the remaining pixels, so rounding
        // never leaves a gap at the canvas edge: left 0.333 on 1000 px gives width 1000 - 333 =
        // 667.
        boolean isItemOnRightEdge = (slot.bounds.right == 1);
        boolean isItemOnBottomEdge = (slot.bounds.bottom == 1);

        int outputFrameWidth = 0;
        int outputFrameHeight = 0;

        if (isItemOnRightEdge) {
            outputFrameWidth = outputWidth - outputXPos;
        } else {
            // Adding 0.5 before the cast rounds to the nearest pixel: 1000 * 0.3335 = 333.5
            // becomes 334.
            outputFrameWidth = (int) (canvasWidth * slot.bounds.width() + 0.5f);
        }

        if (isItemOnBottomEdge) {
            outputFrameHeight = canvasHeight - outputYPos;
        } else {
            outputFrameHeight = (int) (canvasHeight * slot.bounds.height() + 0.5f);
        }

        Log.d("FrameSize", "height : " + outputFrameHeight + " frameWidth   " + outputFrameWidth);

        iv.setCanvasSize(canvasWidth, canvasHeight);
        iv.init(outputFrameWidth, outputFrameHeight, sizeFactor, zoom, calculatedXShift);
        iv.setOnImageClickListener(this);
        // With a single slot there is nothing to swap with, so no drag listener is attached.
        if(photoItems.size()>1)
            iv.setOnDragListener(dragListener);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(outputFrameWidth, outputFrameHeight);
        lp.leftMargin = outputXPos;
        lp.topMargin = outputYPos;

        iv.setOriginalLayoutParams(lp);

        // Frames are added in slot order, so where they overlap a later slot draws above an
        // earlier one.
        addView(iv, lp);
        return iv;
    }

    /**
     * Tracks whether the next tap on the already selected frame should show or hide the highlight.
     */
    private boolean selectionVisible = false;
    /*
     * Method to select FrameImageView, initialize selection view and update this with the selected one
     *
     */
    @Override
    public void onImageSelected(int index) {

        // Tapping the same view again clears selectedViewIndex to -1, except in replace mode,
        // where it stays selected as the replace target.
        if (selectedViewIndex == index && replaceMode==false)
            selectedViewIndex=-1;
        else {
            selectedViewIndex = index;
        }

        Log.d("GethitRect","  selectedViewIndex "+selectedViewIndex+"@indx: "+index+"   "+ replaceMode);

        // touchListener is dereferenced without a check, so setOnFrameLayoutTouchListener must be
        // called before any tap.
        touchListener.onFrameSelected(index);

        // A repeat tap on the selected frame toggles the highlight: after the first tap it is
        // visible with the flag false, the second tap hides it (outside replace mode) and sets the
        // flag, and the third shows it again.
        if (selectedFrameIndex == index) {

            if(selectionVisible)
                highlightView.setVisibility(VISIBLE);
            else if(replaceMode==false)
                highlightView.setVisibility(INVISIBLE);

            selectionVisible=!selectionVisible;
            selectorView.setSelectedImageViewIndex(selectedViewIndex);

        } else {
            // Choosing a different frame always shows the highlight and restarts the toggle.
            selectionVisible=false;
            highlightView.setVisibility(VISIBLE);
            selectedFrameIndex = index;

            // Only the newly selected frame is marked highlighted; every frame is invalidated so
            // the previous one redraws without its mark.
            for (int i = 0; i < frameViews.size(); i++) {
                if (selectedFrameIndex == i) {
                    frameViews.get(i).highlighted = true;
                } else {
                    frameViews.get(i).highlighted = false;
                }
                frameViews.get(i).invalidate();
            }

            // The highlight copies the selected frame's drawing path and rect, so it follows that
            // frame's current shape.
            highlightView.setPhotoItem(photoItems.get(index));
            highlightView.setHighlight(frameViews.get(index).getDrawingPath(), frameViews.get(index).getPathRect());
            selectorView.setSelectedImageViewIndex(selectedViewIndex);

            Log.e("showImagePath",""+photoItems.toString());

        }
    }

    @Override
    public void startImageDrag(FrameImageView v) {
        // Drags start only when there is something to swap with and no second finger is down on
        // another frame.
        if( photoItems.size()>1 && !multiTouch){
            // Clearing touching keeps this frame from being counted as touched by onPointerDown
            // during the drag.
            v.touching=false;
            // The tag text, built from grid position and path, becomes the plain-text clip data;
            // the drop handler uses the local state instead.
            v.setTag("x=" + v.getPhotoItem().gridX + ",y=" + v.getPhotoItem().gridY+",path=" + v.getPhotoItem().imagePath);
            ClipData.Item item = new ClipData.Item((CharSequence)v.getTag());
            String[] clipDescription = {ClipDescription.MIMETYPE_TEXT_PLAIN};
            ClipData data = new ClipData(v.getTag().toString(), clipDescription, item);
            View.DragShadowBuilder dragShadow = new View.DragShadowBuilder(v);
            v.startDrag(data, dragShadow, v, 0);
        }
    }


    /*
     * Once an edge is selected, adjust those involved FrameImageView size
     * according to the movement of this edge
     */
    @Override
    public void onEdgeDrag(double ratio, EdgeDirections.EdgeDirection dir, List<Point> relatedItems, boolean vertical) {
        // Converts the edge's pixel movement into a fraction of the canvas side it moves along,
        // the unit of slot bounds. For example, 50 px on a 1000 px wide canvas gives 0.05.
        double ratioX = ratio / (vertical ? canvasWidth : canvasHeight);
        // resizeFrames may reject the move and leave bounds unchanged; the relayout below still
        // runs either way.
        resizeFrames(ratioX, dir, relatedItems, vertical);

        /**
         * rebuild all Frames
         */
        int idx = 0;
        // Every frame is rebound from its slot, since one edge move can change several slots'
        // bounds.
        for (FrameImageView v : frameViews) {
            bindPhotoItem(v, photoItems.get(idx));
            idx++;
        }

        /**
         * refresh the highlight of the selected frame
         */
        if (selectedFrameIndex != -1) {
            // The highlight is refreshed after the rebind so it reads the frame's new path and
            // rect.
            highlightView.setPhotoItem(photoItems.get(selectedFrameIndex));
            highlightView.setHighlight(frameViews.get(selectedFrameIndex).getDrawingPath(), frameViews.get(selectedFrameIndex).getPathRect());

        }
    }

    /**
     * Each Point in relatedItems names a slot index in x and an edge in y: 0 left, 1 right, 2 top,
     * 3 bottom. offset is a fraction of the canvas, and the whole move is rejected if any involved
     * slot would be 0.21 or less across, so no slot is changed partially.
     */
    private void resizeFrames(double offset, EdgeDirections.EdgeDirection dir, List<Point> relatedItems, boolean vertical) {
        if (vertical) {

            if (dir == EdgeDirections.EdgeDirection.left) {
                // Left movement becomes a negative offset, so the same addition below moves edges
                // either way.
                offset = offset * (-1);
            }

            for(int i = 0 ; i <relatedItems.size();i++) {
                if (relatedItems.get(i).y == 0 ) {
                    float temp = photoItems.get(relatedItems.get(i).x).bounds.left + (float) offset;
                    // Example: left 0.4 and right 0.7 moved by +0.1 leaves 0.7 - 0.5 = 0.2, which
                    // is at or below 0.21, so nothing moves.
                    if ((photoItems.get(relatedItems.get(i).x).bounds.right - temp) <= 0.21f)
                    {
                        return;
                    }

                }

                if (relatedItems.get(i).y  == 1) {
                    float temp = photoItems.get(relatedItems.get(i).x).bounds.right + (float) offset;
                    if ((temp - photoItems.get(relatedItems.get(i).x).bounds.left) <= 0.21f)
                    {
                        return;
                    }
                }
            }


            // Applied only after every involved slot passed the check above.
            for (int i = 0; i < relatedItems.size(); i++) {

                if (relatedItems.get(i).y == 0) {
                    photoItems.get(relatedItems.get(i).x).bounds.left += (float) offset;
                    // Bounds are capped at 1 on the upper side only; no lower limit is applied
                    // here.
                    if (photoItems.get(relatedItems.get(i).x).bounds.left > 1) {
                        photoItems.get(relatedItems.get(i).x).bounds.left = 1;
                    }
                }

                if (relatedItems.get(i).y == 1) {
                    photoItems.get(relatedItems.get(i).x).bounds.right += (float) offset;
                    if (photoItems.get(relatedItems.get(i).x).bounds.right > 1) {
                        photoItems.get(relatedItems.get(i).x).bounds.right = 1;
                    }
                }

            }

        } else {

            if (dir == EdgeDirections.EdgeDirection.up) {
                // Upward movement becomes a negative offset, matching the left case of vertical
                // edges.
                offset = offset * (-1);
            }

            // Same width rule applied to heights: a top or bottom move that leaves 0.21 or less of
            // height rejects the whole move.
            for(int i = 0 ; i <relatedItems.size();i++) {
                if (relatedItems.get(i).y == 2 ) {
                    float temp = photoItems.get(relatedItems.get(i).x).bounds.top + (float) offset;
                    if ((photoItems.get(relatedItems.get(i).x).bounds.bottom - temp) <= 0.21f)
                    {
                        return;
                    }

                }

                if (relatedItems.get(i).y  == 3) {
                    float temp = photoItems.get(relatedItems.get(i).x).bounds.bottom + (float) offset;
                    if ((temp - photoItems.get(relatedItems.get(i).x).bounds.top) <= 0.21f)
                    {
                        return;
                    }
                }
            }

            // Top (2) and bottom (3) edges move by the same offset, again only after the check
            // passed.
            for (int i = 0; i < relatedItems.size(); i++) {

                if (relatedItems.get(i).y == 2) {
                    photoItems.get(relatedItems.get(i).x).bounds.top += (float) offset;
                    if (photoItems.get(relatedItems.get(i).x).bounds.top > 1) {
                        photoItems.get(relatedItems.get(i).x).bounds.top = 1;
                    }
                }

                if (relatedItems.get(i).y == 3) {
                    photoItems.get(relatedItems.get(i).x).bounds.bottom += (float) offset;
                    if (photoItems.get(relatedItems.get(i).x).bounds.bottom > 1) {
                        photoItems.get(relatedItems.get(i).x).bounds.bottom = 1;
                    }
                }
            }

        }
    }
    /**
     * Adds the frame's truncated pixel origin, computed the same way as its layout margins, to the
     * event's local position.
     */
    private PointF toGlobalPoint(FrameImageView fiv,DragEvent source) {
        int gx = (int) (canvasWidth * fiv.getPhotoItem().bounds.left);
        int gy = (int) (canvasHeight * fiv.getPhotoItem().bounds.top);
        float x = gx + source.getX();
        float y = gy + source.getY();
        return new PointF(x,y);
    }

    /**
     * Turns the drop point into canvas coordinates, then asks each frame, from the last added to
     * the first, whether it contains that point in its own coordinates, so the topmost frame wins
     * where frames overlap.
     */
    private FrameImageView findDropTarget(FrameImageView v,DragEvent source) {

        DebugLog.logInfo(TAG,"getSelectedFrameImageView");
        FrameImageView original = (FrameImageView) source.getLocalState();

        PointF point = toGlobalPoint(v,source);
        float globalX = point.x;
        float globalY = point.y;
        Log.d("DragLongPress","view getSelectedFrameImageView--->>>> globalX "+globalX+" globalY  "+globalY);
        for(int i=frameViews.size()-1;i>=0;i--) {
            FrameImageView iv = frameViews.get(i);

            float imageViewX = globalX - canvasWidth * iv.getPhotoItem().bounds.left;
            float imageViewY = globalY - canvasHeight * iv.getPhotoItem().bounds.top;

            if (iv.containsPoint(imageViewX, imageViewY)) {
                // A drop back onto the frame that started the drag yields null, which means no
                // swap.
                if (iv == original) {
                    return null;
                } else {
                    return iv;
                }
            }
        }

        return null;
    }

    /**
     * True when any Point names this slot index in x, whichever edge its y refers to.
     */
    private boolean containsIndex(int index,List<Point> relatedItems){
        boolean result=false;
        for (int t=0;t<relatedItems.size();t++)
        {
            if(index==relatedItems.get(t).x)
            {
                result=true;
                break;
            }
        }
        return result;
    }

    /**
     * Passed to each frame and to the highlight and selector views; in this mode a repeated tap
     * keeps its view selected.
     */
    private boolean replaceMode = false;
    private boolean readOnly = false;
    /**
     * Two selection indices with -1 meaning none: selectedFrameIndex drives the highlight and the
     * transform methods, selectedViewIndex drives the selector and replaceImage.
     */
    private int selectedFrameIndex = -1;
    private int selectedViewIndex = -1;

    /*
     * After an edge is released, snap it to the matching edge of a neighbouring
     * frame when they are nearly aligned, then lay out all frames again
     *
     */
    @Override
    public void snapEdges(List<Point> selectedEdges, boolean vertical) {

        // Vertical edges snap by left bound: the first selected left-edge entry is the reference,
        // and any slot not involved in the move counts as a match when its left is within 0.022 of
        // the reference slot's left and one slot's top exactly equals the other's bottom.
        if (vertical) {
            float adjustedLeft = -1.0f;

            for (int i = 0; i < selectedEdges.size(); i++) {

                if (selectedEdges.get(i).y == 0) {

                    for (int j = 0; j < photoItems.size(); j++) {
                        if (!containsIndex(j, selectedEdges)) {
                            // Example: reference left 0.505, other left 0.49, difference 0.015 <
                            // 0.022, and the reference top equals the other's bottom, so
                            // adjustedLeft becomes 0.49; if several slots match, the last one
                            // checked wins.
                            if ((Math.abs(photoItems.get(selectedEdges.get(i).x).bounds.left - photoItems.get(j).bounds.left) < 0.022)
                                    && (Math.abs(photoItems.get(selectedEdges.get(i).x).bounds.top - photoItems.get(j).bounds.bottom) == 0.0f
                                    || Math.abs(photoItems.get(selectedEdges.get(i).x).bounds.bottom - photoItems.get(j).bounds.top) == 0.0f)
                                    ) {

                                adjustedLeft = photoItems.get(j).bounds.left;
                                Log.d("ViewPositionfxvf", "Action_Up   " + Math.abs(photoItems.get(selectedEdges.get(i).x).bounds.left - photoItems.get(j).bounds.left) + "    " + (Math.abs(photoItems.get(selectedEdges.get(i).x).bounds.left - photoItems.get(j).bounds.left) * canvasWidth) + "   " + photoItems.get(j).slotId);
                            }
                        }
                    }

                    // Only the first left-edge entry serves as the reference; the loop stops after
                    // it.
                    break;
                }
            }
            // -1 marks that no match was found, leaving all bounds as they are.
            if (adjustedLeft != -1.0f) {
                Log.d("ViewPositionfxvf", "Action_Up   " + adjustedLeft);
                // The snapped value goes to every selected left edge and to every selected right
                // edge, so slots on both sides of the moved edge stay flush.
                for (int k = 0; k < selectedEdges.size(); k++) {
                    if (selectedEdges.get(k).y == 0)
                        photoItems.get(selectedEdges.get(k).x).bounds.left = adjustedLeft;
                    else if (selectedEdges.get(k).y == 1)
                        photoItems.get(selectedEdges.get(k).x).bounds.right = adjustedLeft;
                }

            }

        } else {

            // Horizontal edges snap the same way using top bounds, with slots side by side when
            // one's left exactly equals the other's right.
            float adjustedTop = -1.0f;

            for (int i = 0; i < selectedEdges.size(); i++) {

                if (selectedEdges.get(i).y == 2) {

                    for (int j = 0; j < photoItems.size(); j++) {
                        if (!containsIndex(j, selectedEdges)) {
                            if ((Math.abs(photoItems.get(selectedEdges.get(i).x).bounds.top - photoItems.get(j).bounds.top) < 0.022)
                                    && (Math.abs(photoItems.get(selectedEdges.get(i).x).bounds.left - photoItems.get(j).bounds.right) == 0.0f
                                    || Math.abs(photoItems.get(selectedEdges.get(i).x).bounds.right - photoItems.get(j).bounds.left) == 0.0f)
                                    ) {

                                adjustedTop = photoItems.get(j).bounds.top;
                            }
                        }
                    }

                    // Only the first top-edge entry serves as the reference.
                    break;
                }
            }
            if (adjustedTop != -1.0f) {
                Log.d("ViewPositionfxvf", "Action_Up   " + adjustedTop);
                for (int k = 0; k < selectedEdges.size(); k++) {
                    // Top edges (2) and bottom edges (3) both take the snapped value, so the slots
                    // above and below stay flush.
                    if (selectedEdges.get(k).y == 2)
                        photoItems.get(selectedEdges.get(k).x).bounds.top = adjustedTop;
                    else if (selectedEdges.get(k).y == 3)
                        photoItems.get(selectedEdges.get(k).x).bounds.bottom = adjustedTop;
                }

            }

        }

        // Frames are laid out again whether or not anything snapped.
        int idx = 0;
        for (FrameImageView v : frameViews) {
            bindPhotoItem(v, photoItems.get(idx));
            idx++;
        }
        if (selectedFrameIndex != -1) {
            highlightView.setPhotoItem(photoItems.get(selectedFrameIndex));
            highlightView.setHighlight(frameViews.get(selectedFrameIndex).getDrawingPath(), frameViews.get(selectedFrameIndex).getPathRect());

        }


    }

    @Override
    public void onPointerDown(int pointerIndex) {
        // Recomputed on each call: true only when some frame other than the one at pointerIndex is
        // marked touching.
        multiTouch=false;
        for(int j=0;j<frameViews.size();j++) {
            if (frameViews.get(j).touching && j!=pointerIndex) {
                Log.d("DoubleFingerTest","--->>>> indx "+pointerIndex+"  i "+j);
                multiTouch=true;
                break;
            }
        }
    }

    /**
     * availMem is in bytes, divided by 1048576 to give MiB; 800 MiB counts as low, 2048 MiB does
     * not, and a value of zero or less is never low.
     */
    private boolean isLowMemory() {

        long availMem = ImageUtils.getMemoryInfo(this.getContext()).availMem;
        double availableMegs = availMem / 1048576.0;
        return (availMem > 0 && availableMegs <= 1024);
    }

    public interface OnFrameLayoutTouchListener {
        void onFrameSelected(int frameIndex);

        void onRefreshDone();
    }

    /**
     * Reloads every frame off the UI thread, then invalidates them and reports onRefreshDone on
     * the UI thread; context must be an Activity and the touch listener must be set.
     */
    public void refreshAllViews() {

        Runnable action = new Runnable() {
            public void run() {
                for (FrameImageView iv : frameViews) {
                    iv.reload();
                }
                Activity activity = (Activity) context;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (FrameImageView iv : frameViews) {
                            iv.invalidate();
                        }
                        touchListener.onRefreshDone();
                    }
                });

            }
        };
        // AsyncTask.execute runs the reload on the library's background executor, so this method
        // returns before it finishes.
        AsyncTask.execute(action);

    }

    /**
     * Sizes below 1 return without building anything.
     */
    public void buildFrames(int w, int h, float sizeFactor, float zoom, float gridXOffset) {

        if (w < 1 || h < 1) {
            return;
        }

        canvasWidth = w;
        canvasHeight = h;
        this.outputScale = sizeFactor;

        frameViews.clear();

        int idx = 0;

        // use the larger sample size only for up to 4 slots when memory is not low
        if (photoItems.size() <= 4 && !isLowMemory()) {
            // sampleSize is a static field, so the value chosen here applies to every later load
            // through BitmapLoader.
            BitmapLoader.sampleSize = 512;
        } else {
            BitmapLoader.sampleSize = 256;
        }

        DebugLog.logInfo(TAG, "build, SAMPLER_SIZE = " + BitmapLoader.sampleSize);
        for (ImageSlot pgi : photoItems) {
            FrameImageView v = createFrameView(pgi, this.outputScale, zoom, gridXOffset, idx);
            frameViews.add(v);
            idx++;

        }

        // Created after all frames, so it sits above them and covers the whole canvas.
        highlightView = new FrameSelectionView(this.getContext(), idx, 3, 3);
        highlightView.setCanvasSize(w, h);

        RelativeLayout.LayoutParams highlightParams = new RelativeLayout.LayoutParams(canvasWidth, canvasHeight);
        highlightParams.topMargin = 0;
        highlightParams.leftMargin = 0;
        highlightView.setLayoutParams(highlightParams);
        addView(highlightView, highlightParams);

        selectorView = new FrameSelectorView(getContext());
        // The selector reads the same photoItems list, so its edge positions come from the bounds
        // this layout changes.
        selectorView.setPhotoItems(photoItems);
        selectorView.setCanvasSize(w, h);
        // Registers this layout as the selector's listener.
        selectorView.setOnImageClickListener(FrameCollageLayout.this);

        RelativeLayout.LayoutParams selectorParams = new RelativeLayout.LayoutParams(canvasWidth, canvasHeight);
        selectorParams.topMargin = 0;
        selectorParams.leftMargin = 0;
        selectorView.setLayoutParams(selectorParams);
        addView(selectorView, selectorParams);


    }


    /**
     * Builds frames with touch disabled and without the highlight or selector views; readOnly is
     * set before the size check, so it stays set even when the build is skipped.
     */
    public void buildReadOnlyFrames(int w, int h, float sizeFactor, float zoom, float calculatedXShift) {
        this.readOnly = true;

        if (w < 1 || h < 1) {
            return;
        }

        canvasWidth = w;
        canvasHeight = h;
        this.outputScale = sizeFactor;
        frameViews.clear();
        int idx = 0;
        if (photoItems.size() <= 4 && !isLowMemory()) {
            BitmapLoader.sampleSize = 512;
        } else {
            BitmapLoader.sampleSize = 256;
        }
        DebugLog.logInfo(TAG, "build, SAMPLER_SIZE = " + BitmapLoader.sampleSize);

        for (ImageSlot pgi : photoItems) {
            // idx++ gives each frame its position in photoItems, matching frameViews order.
            FrameImageView v = createFrameView(pgi, this.outputScale, zoom, calculatedXShift, idx++);
            frameViews.add(v);
            v.setEnableTouch(false);
        }

    }

    /**
     * Uses the same pixel geometry as createFrameView, so a rebound frame lands exactly where a
     * freshly built one would, then resizes its image to the new frame size.
     */
    public void bindPhotoItem(FrameImageView iv, ImageSlot item) {
        // stick the PhotoItem to the ImageView, so that it can grab data if it need to draw

        iv.setPhotoItem(item);
        int outputWidth = (int) (canvasWidth);
        int outputXPos = (int) (canvasWidth * item.bounds.left);
        int outputYPos = (int) (canvasHeight * item.bounds.top);

        boolean isItemOnRightEdge = (item.bounds.right == 1);
        boolean isItemOnBottomEdge = (item.bounds.bottom == 1);

        int outputFrameWidth = 0;
        int outputFrameHeight = 0;

        if (isItemOnRightEdge) {
            outputFrameWidth = outputWidth - outputXPos;
        } else {
            outputFrameWidth = (int) (canvasWidth * item.bounds.width() + 0.5f);
        }
        if (isItemOnBottomEdge) {
            outputFrameHeight = canvasHeight - outputYPos;
        } else {
            outputFrameHeight = (int) (canvasHeight * item.bounds.height() + 0.5f);
        }


        // Records the latest frame size in ImageUtils; called for each frame, it ends with the
        // last frame's size.
        ImageUtils.setLastSize(outputFrameWidth, outputFrameHeight);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(outputFrameWidth, outputFrameHeight);
        lp.leftMargin = outputXPos;
        lp.topMargin = outputYPos;

        iv.setLayoutParams(lp);
        iv.resizeImage(outputFrameWidth, outputFrameHeight);

    }

    /**
     * Applies new offsets to each frame off the UI thread, then redraws on the UI thread; context
     * must be an Activity.
     */
    public void updateFrameOffsets(final float newOffset, final float oldOffset) {

        Runnable action = new Runnable() {
            public void run() {
                for (FrameImageView iv : frameViews) {
                    iv.updateOffsets(newOffset, oldOffset);
                }
                Activity activity = (Activity) context;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (FrameImageView iv : frameViews) {
                            iv.invalidate();
                        }
                        // The highlight is read once the offsets are applied, so it follows them.
                        if (selectedFrameIndex != -1) {
                            highlightView.setHighlight(frameViews.get(selectedFrameIndex).getDrawingPath(), frameViews.get(selectedFrameIndex).getPathRect());
                        }

                    }
                });

            }
        };
        AsyncTask.execute(action);
    }

    /**
     * Draws every frame into a new ARGB_8888 bitmap of the canvas size times outputScale; frames
     * with no image or a recycled one are skipped and leave that area transparent.
     */
    public Bitmap renderToBitmap() {
        try {
            Bitmap bitmap = null;

            Log.d("OutputScale", " mOutputScaleRatio " + this.outputScale);
            bitmap = Bitmap.createBitmap((int) (canvasWidth * this.outputScale), (int) (canvasHeight * this.outputScale), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            for (FrameImageView iv : frameViews) {
                if (iv.getImage() == null || iv.getImage().isRecycled()) {
                    continue;
                }
                // The frame's laid-out position and size are scaled: with outputScale 2, a frame
                // at left 100 and 300 px wide is drawn at 200 and 600 px wide.
                int xs = (int) (iv.getLeft() * this.outputScale);
                int ys = (int) (iv.getTop() * this.outputScale);
                int iw = (int) (iv.getWidth() * this.outputScale);
                int ih = (int) (iv.getHeight() * this.outputScale);

                // Each frame gets its own layer, translated to its spot and clipped to its size,
                // so its drawing cannot spill onto neighbours; restore closes the layer.
                canvas.saveLayer(xs, ys, xs + iw, ys + ih, new Paint(), Canvas.ALL_SAVE_FLAG);
                canvas.translate(xs, ys);
                canvas.clipRect(0, 0, iw, ih);
                iv.drawOn(canvas);
                canvas.restore();
            }
            return bitmap;
        } catch (OutOfMemoryError oom) {
            throw oom;
        }
    }

    public void applyFilter() {
        for (FrameImageView iv : frameViews) {
            iv.applyFilter();
        }
    }

    public void recycleImages() {
        DebugLog.logInfo(TAG, "recycleImages");
        for (FrameImageView iv : frameViews) {
            iv.recycle();
        }
        // Requests a collection after the frames release their bitmaps.
        System.gc();
    }

    /**
     * Clears both selection indices and hides the highlight; selectionVisible is flipped rather
     * than set, so its value afterwards depends on its value before.
     */
    public void clearSelection() {
        selectedFrameIndex = -1;
        selectedViewIndex = -1;
        highlightView.setVisibility(INVISIBLE);
        selectionVisible=!selectionVisible;
        selectorView.setSelectedImageViewIndex(selectedViewIndex);

    }

    public void setOnFrameLayoutTouchListener(OnFrameLayoutTouchListener l) {
        touchListener = l;
    }

    /**
     * Passes replace mode to the highlight, the selector and every frame; the first two exist only
     * after buildFrames.
     */
    public void setReplaceMode(boolean replace) {
        replaceMode = replace;
        highlightView.setReplaceMode(replaceMode);
        highlightView.invalidate();
        selectorView.setReplaceMode(replaceMode);
        for (FrameImageView iv : frameViews) {
            iv.setReplaceMode(replaceMode);
        }
    }

    /**
     * Every frame writes into the same Bundle.
     */
    public void saveInstanceState(Bundle outState) {
        if (frameViews != null) {
            for (FrameImageView iv : frameViews) {
                iv.saveState(outState);
            }
        }
    }

    public void restoreInstanceState(Bundle savedInstanceState) {
        if (frameViews != null) {
            for (FrameImageView iv : frameViews) {
                iv.restoreState(savedInstanceState);
            }
        }
    }

    /**
     * selectedFrameIndex must name a frame; with -1, no selection, get throws.
     */
    public void flipSelectedView() {
        frameViews.get(selectedFrameIndex).transform(1);
    }

    public void rotateSelectedView() {
        frameViews.get(selectedFrameIndex).transform(2);
    }

    public void resetSelectedView() {
        frameViews.get(selectedFrameIndex).reset();
    }

    /**
     * Hides the highlight but keeps both selection indices, unlike clearSelection.
     */
    public void hideSelectionView() {
        highlightView.setVisibility(INVISIBLE);
        selectionVisible=!selectionVisible;
    }

    @Override
    public void onImageClick(FrameImageView imageView) {
        // Do nothing
    }

    /**
     * Replaces the image of the slot at selectedViewIndex, which must not be -1. The preference
     * lists of paths and points are indexed like photoItems. The old path is removed from
     * preferences only when no other slot's stored path appears in it. isRepFromReplace is set
     * here; MainActivity clears it when it refreshes its picker.
     */
    public void replaceImage(String path,Point points) {

        // The current path is read before being overwritten, because the duplicate check and
        // removal below need it.
        Log.d("newImage","#index:  #path: "+path+"  "+photoItems.get(selectedViewIndex).imagePath);
        boolean duplicate=false;
        AppPreferences.isRepFromReplace=true;
        for (int i = 0; i <AppPreferences.getInstance().getImagePaths().size() ; i++) {
            // Substring test: the slot's current path counts as shared when it contains another
            // slot's stored path.
            if(selectedViewIndex!=i && photoItems.get(selectedViewIndex).imagePath.contains(AppPreferences.getInstance().getImagePaths().get(i))  ) {
                duplicate=true;
                Log.d("newImage","#duplicate: ");
                break;
            }
        }
        if(!duplicate)
            AppPreferences.getInstance().removeImagePath(photoItems.get(selectedViewIndex).imagePath);
        // The slot, the preference path list and the preference point list are all updated at
        // selectedViewIndex so they stay indexed alike.
        photoItems.get(selectedViewIndex).imagePath = path;
        AppPreferences.getInstance().getImagePaths().set(selectedViewIndex,path);
        AppPreferences.getInstance().getPoints().get(selectedViewIndex).set(points.x,points.y);

        // The frame is given the updated slot so it shows the new image.
        frameViews.get(selectedViewIndex).updatePhotoItem(photoItems.get(selectedViewIndex));
    }
}
