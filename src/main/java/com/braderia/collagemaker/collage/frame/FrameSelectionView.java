/*
 * Draws the highlight for the selected frame slot. The outline path is stroked in purple, and
 * unless replace mode is on, filled rounded bars are drawn on the sides of the slot that its
 * ImageSlot handle flags mark. The rect from setHighlight is shifted by the slot bounds, which are
 * scaled by the size from setCanvasSize, so setCanvasSize and setPhotoItem must come before a rect
 * is drawn. setHighlight triggers a redraw; setReplaceMode and setPhotoItem take effect only on
 * the next one.
 */
package com.braderia.collagemaker.collage.frame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

public class FrameSelectionView extends View {
    private static final String TAG = FrameSelectionView.class.getSimpleName();
    private Path path = null;
    private Rect rect = null;
    private boolean replaceMode = false;
    private float viewWidth;
    private float viewHeight;
    private ImageSlot photoItem;

    public FrameSelectionView(Context context, int frameId, int slotCount, int variant) {
        super(context);
        this.frameId = frameId;
        this.slotCount = slotCount;
        this.variant = variant;
    }

    public int frameId;
    public int slotCount;
    public int variant;

    private void drawSelection(Canvas c) {
        // Both paints are rebuilt on every draw; the outline is a 4 px stroke in the same purple
        // as the handle bars.
        Paint mainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mainPaint.setAntiAlias(true);
        mainPaint.setColor(Color.parseColor("#7400FF"));
        mainPaint.setStyle(Paint.Style.STROKE);
        mainPaint.setStrokeWidth(4f);
        mainPaint.setDither(true);
        mainPaint.setStrokeCap(Paint.Cap.SQUARE);

        if (path != null) {
            c.drawPath(path, mainPaint);
        }

        if (!replaceMode && rect != null) {
            c.save();
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setAntiAlias(true);
            p.setColor(Color.parseColor("#7400FF"));
            p.setStyle(Paint.Style.FILL);
            p.setStrokeWidth(4f);

            Log.d("DummyTest", " pathRect " + rect);
            // photoItem must be set whenever rect is non-null and replace mode is off, otherwise
            // this access throws NullPointerException.
            RectF bounds = photoItem.bounds;

            // The slot bounds are multiplied by the canvas size, so bounds.left 0.5 on an 800 px
            // wide canvas shifts the rect 400 px right; the rect itself is relative to the slot.
            float left = bounds.left * viewWidth;
            float top = bounds.top * viewHeight;
            Log.d("DummyTest", " pathRect " + rect + "  left  " + left + " top  " + top);

            RectF newPathRect = new RectF(
                    rect.left + left,
                    rect.top + top,
                    left + rect.right,
                    top + rect.bottom
            );

            Log.d("DummyTest", " pathRect " + rect + "  newPathRect  " + newPathRect);


            // Each handle is a 12 px thick bar centred on its edge and spanning the middle half,
            // so a slot 200 px tall gets a left bar from top + 50 to bottom - 50.
            if (photoItem.leftHandle) {
                c.drawRoundRect(
                        newPathRect.left - 6,
                        newPathRect.top + (newPathRect.bottom - newPathRect.top) / 4f,
                        newPathRect.left + 6,
                        newPathRect.bottom - (newPathRect.bottom - newPathRect.top) / 4f,
                        6,
                        6,
                        p
                );
            }
            if (photoItem.rightHandle) {
                c.drawRoundRect(
                        newPathRect.right - 6,
                        newPathRect.top + (newPathRect.bottom - newPathRect.top) / 4f,
                        newPathRect.right + 6,
                        newPathRect.bottom - (newPathRect.bottom - newPathRect.top) / 4f,
                        6,
                        6,
                        p
                );
            }
            if (photoItem.topHandle) {
                c.drawRoundRect(
                        newPathRect.left + (newPathRect.right - newPathRect.left) / 4f,
                        newPathRect.top - 6,
                        newPathRect.right - (newPathRect.right - newPathRect.left) / 4f,
                        newPathRect.top + 6,
                        6,
                        6,
                        p
                );
            }
            if (photoItem.bottomHandle) {
                c.drawRoundRect(
                        newPathRect.left + (newPathRect.right - newPathRect.left) / 4f,
                        newPathRect.bottom - 6,
                        newPathRect.right - (newPathRect.right - newPathRect.left) / 4f,
                        newPathRect.bottom + 6,
                        6,
                        6,
                        p
                );
            }
            c.restore();

        }
    }

    /**
     * This size scales the slot bounds in drawSelection, so it must be set before a handle rect is
     * drawn.
     */
    public void setCanvasSize(float viewWidth, float viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    public void setHighlight(Path p, Rect pathRect) {
        this.path = p;
        this.rect = pathRect;
        // invalidate schedules onDraw so the new outline appears.
        invalidate();
    }

    public float getViewHeight() {
        return viewHeight;
    }

    public float getViewWidth() {
        return viewWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawSelection(canvas);
    }

    public void setPhotoItem(ImageSlot item) {
        this.photoItem = item;
    }

    public void setReplaceMode(boolean replaceMode) {
        // No invalidate here; the change shows on the next redraw, such as the one setHighlight
        // triggers.
        this.replaceMode = replaceMode;
    }
}
