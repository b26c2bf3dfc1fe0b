package com.braderia.collagemaker.collage.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.braderia.collagemaker.collage.multitouch.controller.MultiTouchHandler;
import com.braderia.collagemaker.collage.utils.AppPreferences;
import com.braderia.collagemaker.collage.utils.BitmapLoader;
import com.braderia.collagemaker.collage.utils.ImageUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * One frame of the collage: draws its slot's photo clipped to the slot, inset by the spacing and
 * rounded by the corner radius. A drag pans the photo, a pinch zooms it, a tap selects the frame and
 * a long press starts dragging the photo onto another frame. The photo's placement lives in the
 * MultiTouchHandler's matrices: one for the screen, one scaled to the saved image.
 */
public class FrameImageView extends View {
    /** The texture of the filter chosen in the editor, for every frame; null shows the photos as picked. */
    public static Bitmap filterTexture;

    public int viewId;
    public boolean highlighted;
    public boolean touching;

    private ImageSlot photoItem;
    private final boolean readOnly;
    private final MultiTouchHandler handler;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final GestureDetector gestures;
    private OnImageInteractionListener listener;
    private RelativeLayout.LayoutParams originalLayoutParams;
    private Bitmap image;
    private Bitmap originalImage;
    private Path drawingPath = new Path();
    private Rect pathRect = new Rect();
    private int canvasWidth;
    private int canvasHeight;
    private int frameWidth;
    private int frameHeight;
    private float outputScale = 1f;
    private float space;
    private float corner;
    private boolean touchEnabled = true;
    private boolean replaceMode;

    public FrameImageView(Context context, ImageSlot slot, int index, boolean readOnly) {
        super(context);
        this.photoItem = slot;
        this.viewId = index;
        this.readOnly = readOnly;
        this.handler = new MultiTouchHandler(this);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (listener != null) {
                    listener.onImageClick(FrameImageView.this);
                    listener.onImageSelected(viewId);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (listener != null && !replaceMode) {
                    listener.startImageDrag(FrameImageView.this);
                }
            }
        });
    }

    public void setCanvasSize(int canvasWidth, int canvasHeight) {
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
    }

    /** Sizes the frame, loads its photo and fits it to cover the frame. */
    public void init(int frameWidth, int frameHeight, float outputScale, float space, float corner) {
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.outputScale = outputScale;
        this.space = space;
        this.corner = corner;
        handler.setScaleRatio(outputScale);
        handler.setViewSize(frameWidth, frameHeight);
        buildPath();
        setPhoto(BitmapLoader.load(photoItem.imagePath));
    }

    private void setPhoto(Bitmap photo) {
        image = filtered(photo);
        originalImage = photo;
        handler.getImageMatrix().reset();
        handler.getScaleImageMatrix().reset();
        if (photo != null) {
            handler.setImageSize(photo.getWidth(), photo.getHeight());
            handler.fitToView();
            handler.fillView();
        }
    }

    /** Shows the unfiltered photo under the filter chosen now, in the same place in the frame. */
    public void applyFilter() {
        image = filtered(originalImage);
        invalidate();
    }

    /** The filter's texture, stretched to the photo, multiplied over it. */
    private static Bitmap filtered(Bitmap photo) {
        if (photo == null || filterTexture == null) {
            return photo;
        }
        return ImageUtils.blend(photo, Bitmap.createScaledBitmap(filterTexture, photo.getWidth(), photo.getHeight(), true));
    }

    /** The clip path in frame coordinates: the slot inset by the spacing, rounded by the corner radius. */
    private synchronized void buildPath() {
        RectF bounds = photoItem.bounds;
        float left = bounds.left == 0 ? space : space / 2;
        float top = bounds.top == 0 ? space : space / 2;
        float right = frameWidth - (bounds.right == 1 ? space : space / 2);
        float bottom = frameHeight - (bounds.bottom == 1 ? space : space / 2);
        Path path = new Path();
        path.addRoundRect(new RectF(left, top, Math.max(left, right), Math.max(top, bottom)), corner, corner, Path.Direction.CW);
        drawingPath = path;
        pathRect = new Rect((int) left, (int) top, (int) right, (int) bottom);
    }

    public void setOnImageClickListener(OnImageInteractionListener listener) {
        this.listener = listener;
    }

    public void setOriginalLayoutParams(RelativeLayout.LayoutParams layoutParams) {
        this.originalLayoutParams = layoutParams;
    }

    public ImageSlot getPhotoItem() {
        return photoItem;
    }

    public void setPhotoItem(ImageSlot photoItem) {
        this.photoItem = photoItem;
    }

    /** Shows the slot's new photo after a replace. */
    public void updatePhotoItem(ImageSlot photoItem) {
        this.photoItem = photoItem;
        reset();
    }

    /** Exchanges photos with another frame, in the collage and in the shared selection. */
    public void swapWith(FrameImageView other) {
        String path = photoItem.imagePath;
        photoItem.imagePath = other.photoItem.imagePath;
        other.photoItem.imagePath = path;
        Bitmap photo = originalImage;
        setPhoto(other.originalImage);
        other.setPhoto(photo);
        ArrayList<String> paths = AppPreferences.getInstance().getImagePaths();
        if (viewId < paths.size() && other.viewId < paths.size()) {
            Collections.swap(paths, viewId, other.viewId);
        }
        ArrayList<?> points = AppPreferences.getInstance().getPoints();
        if (viewId < points.size() && other.viewId < points.size()) {
            Collections.swap(points, viewId, other.viewId);
        }
        invalidate();
        other.invalidate();
    }

    /** True when a point in frame coordinates lies inside the frame. */
    public boolean containsPoint(float x, float y) {
        return x >= 0 && y >= 0 && x < getWidth() && y < getHeight();
    }

    /** The clip path in collage coordinates, for the selection outline. */
    public synchronized Path getDrawingPath() {
        Path path = new Path(drawingPath);
        path.offset(canvasWidth * photoItem.bounds.left, canvasHeight * photoItem.bounds.top);
        return path;
    }

    /** The clip path's bounds in frame coordinates. */
    public synchronized Rect getPathRect() {
        return new Rect(pathRect);
    }

    /** Loads the photo again (off the main thread), e.g. after the sample size changed. */
    public void reload() {
        Bitmap photo = BitmapLoader.load(photoItem.imagePath);
        post(() -> {
            recycle();
            setPhoto(photo);
            invalidate();
        });
    }

    public void setEnableTouch(boolean enabled) {
        this.touchEnabled = enabled;
    }

    /** The frame got a new size: keep the photo centred and covering it. */
    public void resizeImage(int width, int height) {
        frameWidth = width;
        frameHeight = height;
        handler.setViewSize(width, height);
        buildPath();
        if (image != null) {
            handler.adjustImageToBounds();
        }
        invalidate();
    }

    public void updateOffsets(float space, float corner) {
        this.space = space;
        this.corner = corner;
        buildPath();
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public Bitmap getOriginalImage() {
        return originalImage;
    }

    public void setOriginalImage(Bitmap originalImage) {
        this.originalImage = originalImage;
    }

    public Matrix getImageMatrix() {
        return handler.getImageMatrix();
    }

    public Matrix getScaleImageMatrix() {
        return handler.getScaleImageMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image == null || image.isRecycled()) {
            return;
        }
        canvas.save();
        synchronized (this) {
            canvas.clipPath(drawingPath);
        }
        canvas.drawBitmap(image, handler.getImageMatrix(), paint);
        canvas.restore();
    }

    /** Draws the frame at the saved image's scale, with the canvas at the frame's origin. */
    public void drawOn(Canvas canvas) {
        Path outputPath = new Path();
        Matrix scale = new Matrix();
        scale.setScale(outputScale, outputScale);
        synchronized (this) {
            drawingPath.transform(scale, outputPath);
        }
        canvas.save();
        canvas.clipPath(outputPath);
        canvas.drawBitmap(image, handler.getScaleImageMatrix(), paint);
        canvas.restore();
    }

    public void recycle() {
        if (image != null && image != originalImage) {
            image.recycle();
        }
        if (originalImage != null) {
            originalImage.recycle();
        }
        image = null;
        originalImage = null;
    }

    public void setReplaceMode(boolean replaceMode) {
        this.replaceMode = replaceMode;
    }

    /** Keeps the photo's placement under keys of this frame's index. */
    public void saveState(Bundle outState) {
        float[] values = new float[9];
        handler.getImageMatrix().getValues(values);
        outState.putFloatArray("frame_" + viewId + "_matrix", values);
        float[] scaled = new float[9];
        handler.getScaleImageMatrix().getValues(scaled);
        outState.putFloatArray("frame_" + viewId + "_scale_matrix", scaled);
    }

    public void restoreState(Bundle savedState) {
        float[] values = savedState.getFloatArray("frame_" + viewId + "_matrix");
        float[] scaled = savedState.getFloatArray("frame_" + viewId + "_scale_matrix");
        if (values != null && scaled != null) {
            Matrix matrix = new Matrix();
            matrix.setValues(values);
            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setValues(scaled);
            handler.setMatrices(matrix, scaleMatrix);
            invalidate();
        }
    }

    /** 1 mirrors the photo top to bottom, 2 left to right. */
    public void transform(int which) {
        if (image == null) {
            return;
        }
        handler.flip(which, image.getWidth(), image.getHeight());
        invalidate();
    }

    /** Back to the photo as picked: unflipped, centred and covering the frame. */
    public void reset() {
        recycle();
        setPhoto(BitmapLoader.load(photoItem.imagePath));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || readOnly) {
            return false;
        }
        gestures.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                if (listener != null) {
                    listener.onPointerDown(viewId);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
            default:
                break;
        }
        if (image != null && !replaceMode) {
            handler.onTouchEvent(event);
        }
        invalidate();
        return true;
    }

    public interface OnImageInteractionListener {
        void onImageClick(FrameImageView imageView);

        void onImageSelected(int index);

        void startImageDrag(FrameImageView imageView);

        void onPointerDown(int index);
    }
}
