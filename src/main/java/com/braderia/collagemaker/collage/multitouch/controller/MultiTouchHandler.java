/*
 * Turns touch gestures into pan and pinch-zoom transforms for one framed image, and offers
 * one-shot fit, fill, recentre, rotate and flip operations. Two matrices are kept in step:
 * imageMatrix maps the image into view coordinates, and scaleImageMatrix holds the same transform
 * in a space whose offsets and pivots are multiplied by scaleRatio. onTouchEvent drives a small
 * mode machine (0 idle, 1 drag, 2 pinch). On release, TranslateAnimator or ZoomAnimator eases the
 * image back into bounds over 500 ms, pushing both matrices into the FrameImageView on each frame.
 * setImageSize, setViewSize and setScaleRatio must be called before the geometry methods, since
 * every bound is derived from those sizes.
 */
package com.braderia.collagemaker.collage.multitouch.controller;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import com.braderia.collagemaker.collage.frame.FrameImageView;

public class MultiTouchHandler implements Parcelable {
    public static final Parcelable.Creator<MultiTouchHandler> CREATOR = new Parcelable.Creator<MultiTouchHandler>() {
        @Override
        public MultiTouchHandler createFromParcel(Parcel source) {
            // Reads fields in exactly the order writeToParcel writes them.
            return new MultiTouchHandler(source);
        }


        @Override
        public MultiTouchHandler[] newArray(int size) {
            return new MultiTouchHandler[size];
        }
    };
    /**
     * The drag-release animation in flight; a new one is created only while canTranslate is true.
     */
    TranslateAnimator translateAnimator;
    public float centerOffsetX;
    public float centerOffsetY;
    /**
     * Cover scale chosen by the last fitToView, adjustImageToBounds or onSingleTap.
     */
    public float fitScale;
    private int imageWidth;
    private int imageHeight;
    private Matrix imageMatrix = new Matrix();
    /**
     * 0 means idle, 1 a one-finger drag and 2 a two-finger pinch; the animators reset it to 0 when
     * they finish.
     */
    private int touchMode = 0;
    private PointF lastPoint = new PointF();
    private PointF midPoint = new PointF();
    /**
     * Finger spacing at the previous pinch step, so each move scales by the change since the last
     * event.
     */
    private float pinchDistance = 1.0f;
    private float angle = 0;
    private float savedAngle = 0;
    private float[] pointerCoords = null;
    private boolean scaleEnabled = false;
    private boolean horizontalEnabled = true;
    private boolean verticalEnabled = true;
    private boolean rotationEnabled = true;
    /**
     * Multiplier from view coordinates into scaleImageMatrix space; every translation and pivot
     * applied to imageMatrix is multiplied by it before being mirrored.
     */
    private float scaleRatio = 1;
    private Matrix scaleImageMatrix = new Matrix();
    private Matrix touchDownMatrix = new Matrix();
    private float fixedRatio = -1;
    private PointF lastTranslation = new PointF(0, 0);
    private PointF translation = new PointF(0, 0);
    private float viewWidth;
    private float viewHeight;
    protected final float[] matrixValues = new float[9];
    private float maxZoom = 8;
    private float minZoom = 0.5f;
    private FrameImageView frameView;
    /**
     * False while a TranslateAnimator runs, which blocks drag moves and starting a second
     * animation.
     */
    private boolean canTranslate = true;
    /**
     * Zoom relative to the fitted size, multiplied by each zoomBy delta and reset to 1 when a
     * re-fit scales the image up.
     */
    public float normalizedScale;
    private float normalizedMin;
    private float normalizedMax;
    private float lowerBound;
    private float upperBound;
    private float[] valuesBuffer;
    private boolean reserved = false;
    /**
     * The second float array is read and not used, which keeps the read position aligned with the
     * second array in writeToParcel.
     */
    private MultiTouchHandler(Parcel in) {
        float[] values = new float[9];
        in.readFloatArray(values);
        imageMatrix = new Matrix();
        imageMatrix.setValues(values);
        values = new float[9];
        in.readFloatArray(values);

        touchMode = in.readInt();
        lastPoint = in.readParcelable(PointF.class.getClassLoader());
        midPoint = in.readParcelable(PointF.class.getClassLoader());
        pinchDistance = in.readFloat();
        angle = in.readFloat();
        savedAngle = in.readFloat();
        boolean arr[] = new boolean[4];
        in.readBooleanArray(arr);
        scaleEnabled = arr[0];
        horizontalEnabled = arr[1];
        verticalEnabled = arr[2];
        rotationEnabled = arr[3];
        scaleRatio = in.readFloat();
        values = new float[9];
        in.readFloatArray(values);
        scaleImageMatrix = new Matrix();
        scaleImageMatrix.setValues(values);
        values = new float[9];
        in.readFloatArray(values);
        touchDownMatrix = new Matrix();
        touchDownMatrix.setValues(values);

        this.fixedRatio = in.readFloat();
        this.lastTranslation = in.readParcelable(PointF.class.getClassLoader());
        this.translation = in.readParcelable(PointF.class.getClassLoader());
    }


    public MultiTouchHandler(FrameImageView view) {
        frameView = view;
        valuesBuffer = new float[9];
        normalizedScale = 1;
        normalizedMin = 1;
        normalizedMax = 5;

        // With the range 1 to 5 set above, the bounds come to 0.5 and 7.5.
        lowerBound = 0.5f * normalizedMin;
        upperBound = 1.5f * normalizedMax;
    }

    /**
     * Angle in degrees of the vector from pointer 1 to pointer 0; atan2 keeps it in the range -180
     * to 180.
     */
    private float calculateAngle(MotionEvent event) {
        double x = event.getX(0) - event.getX(1);
        double y = event.getY(0) - event.getY(1);
        double radians = Math.atan2(y, x);
        return (float) Math.toDegrees(radians);
    }

    private float calculateDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((x * x) + (y * y));
    }

    /**
     * Inverts the matrix's scale and translation to map a view point to image pixels. Example:
     * transX 10, scaleX 2, width 100 gives actW 200, so touchX 110 becomes (110 - 10) * 100 / 200
     * = 50. With clip set, the result is held inside the image.
     */
    private PointF toImageCoordinates(float touchX, float touchY, boolean clip) {
        imageMatrix.getValues(valuesBuffer);
        float imageWidth = getImageWidth();
        float imageHeight = getImageHeight();
        float transX = valuesBuffer[Matrix.MTRANS_X];
        float transY = valuesBuffer[Matrix.MTRANS_Y];
        float scaleX = valuesBuffer[Matrix.MSCALE_X];
        final float scaleY = valuesBuffer[Matrix.MSCALE_Y];
        int actW = Math.round(getImageWidth() * scaleX);
        int actH = Math.round(getImageHeight() * scaleY);
        touchX = (touchX - transX) * imageWidth / actW;
        touchY = (touchY - transY) * imageHeight / actH;
        if (clip) {
            touchX = Math.min(Math.max(touchX, 0), getImageWidth());
            touchY = Math.min(Math.max(touchY, 0), getImageHeight());
        }
        return new PointF(touchX, touchY);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void postAnimation(Runnable action) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            frameView.postOnAnimation(action);
        } else {
            frameView.postDelayed(action, 1000 / 60);
        }
    }

    /**
     * Slides both matrices by (targetX, targetY) over 500 ms. Each frame applies only the change
     * in eased progress since the last frame, so the steps add up exactly to the target.
     */
    private class TranslateAnimator implements Runnable {
        private AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
        private long startTime = System.currentTimeMillis();
        private float targetX;
        private float targetY;
        float lastTransX = 0;
        float lastTransY = 0;
        private float prevValue = 0;
        boolean done = false;

        TranslateAnimator(float targetX, float targetY) {
            this.targetX = targetX;
            this.targetY = targetY;
            done = false;
        }

        private float getProgress() {
            float progress = Math.min(1, (System.currentTimeMillis() - startTime) / 500.0f);
            return interpolator.getInterpolation(progress);
        }

        @Override
        public void run() {
            float progress = getProgress();
            // Example: target 40 and eased progress 0.5 then 0.8 give steps of 20 and then 12.
            float currentTransX = targetX * progress;
            float dx = currentTransX - lastTransX;
            lastTransX = currentTransX;

            float currentTransY = targetY * progress;
            float dy = currentTransY - lastTransY;
            lastTransY = currentTransY;
            Log.d("TransitionAnimation", "  dx " + dx + "  targetTrans " + targetX+"  targetTransY "+targetY);

            imageMatrix.postTranslate(dx, dy);
            // The same step scaled by scaleRatio keeps scaleImageMatrix aligned with imageMatrix.
            scaleImageMatrix.postTranslate(dx * scaleRatio, dy * scaleRatio);

            frameView.getImageMatrix().set(imageMatrix);
            frameView.getScaleImageMatrix().set(scaleImageMatrix);
            frameView.invalidate();

            if (progress < 1)
                postAnimation(this);
            else {
                Log.d("AnimationTest", " stop transition");
                // Re-enables dragging only once the slide has finished.
                canTranslate = true;
                touchMode = 0;
            }
        }
    }

    /**
     * Animates normalizedScale from its value at construction to targetScale over 500 ms, zooming
     * about the view centre and recentring on every frame.
     */
    private class ZoomAnimator implements Runnable {
        private PointF center;

        private float targetScale;
        private AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
        private long startTime = System.currentTimeMillis();
        /**
         * Captured when the animator is built, so later changes to normalizedScale do not move the
         * start point.
         */
        private float startScale = normalizedScale;
        private float bitmapX;
        private float bitmapY;
        private boolean useLowerBound;

        ZoomAnimator(float targetScale, float x, float y, boolean useLowerBound) {
            this.targetScale = targetScale;
            this.useLowerBound = useLowerBound;
            PointF p = toImageCoordinates(x, y, false);
            bitmapX = p.x;
            bitmapY = p.y;

            center = new PointF(viewWidth / 2, viewHeight / 2);
        }

        /**
         * Returns the factor that takes the current normalizedScale to the interpolated absolute
         * scale, so the scales applied so far are not applied twice. Example: start 6, target 5
         * and progress 0.5 ask for 5.5; if normalizedScale is now 6, the factor is 5.5 / 6 ≈
         * 0.917.
         */
        private double interpolateScale(float progress) {
            return (double) (startScale + progress * (targetScale - startScale)) / normalizedScale;
        }

        private float getProgress() {
            float progress = Math.min(1, (System.currentTimeMillis() - startTime) / 500.0f);
            return (float) interpolator.getInterpolation(progress);
        }

        @Override
        public void run() {
            float progress = getProgress();
            double deltaScale = interpolateScale(progress);
            Log.d("DoubleTapZoom", "value deltaScale : " + deltaScale + "    " + startScale + "   " + targetScale + "   " + normalizedScale + " bitmapX  " + bitmapX + "  bitmapY " + bitmapY);

            zoomBy(deltaScale, viewWidth / 2, viewHeight / 2, useLowerBound);
            centerImage();
            frameView.getImageMatrix().set(imageMatrix);
            frameView.getScaleImageMatrix().set(scaleImageMatrix);
            frameView.invalidate();

            if (progress < 1f) {
                postAnimation(this);
            } else {
                touchMode = 0;
            }
        }
    }

    /**
     * Clamps the translation first, then centres any axis on which the scaled image is smaller
     * than the view. Example: view 100 and actW 60 give transX 20, and scaleImageMatrix gets 20 *
     * scaleRatio.
     */
    private void centerImage() {
        fixTranslation();
        imageMatrix.getValues(valuesBuffer);
        float scaleX = valuesBuffer[Matrix.MSCALE_X];
        final float scaleY = valuesBuffer[Matrix.MSCALE_Y];
        int actW = Math.round(getImageWidth() * scaleX);
        int actH = Math.round(getImageHeight() * scaleY);

        if (actW < viewWidth) {
            valuesBuffer[Matrix.MTRANS_X] = (viewWidth - actW) / 2;
        }

        if (actH < viewHeight) {
            valuesBuffer[Matrix.MTRANS_Y] = (viewHeight - actH) / 2;
        }

        imageMatrix.setValues(valuesBuffer);

        scaleImageMatrix.getValues(valuesBuffer);

        if (actW < viewWidth) {
            valuesBuffer[Matrix.MTRANS_X] = scaleRatio * ((viewWidth - actW) / 2);
        }

        if (actH < viewHeight) {
            valuesBuffer[Matrix.MTRANS_Y] = scaleRatio * ((viewHeight - actH) / 2);
        }

        scaleImageMatrix.setValues(valuesBuffer);
    }

    /**
     * Moves both matrices by the amount computeFixOffset reports, so that an image larger than the
     * view leaves no gap and a smaller one stays inside the view.
     */
    private void fixTranslation() {
        imageMatrix.getValues(valuesBuffer);
        final float transX = valuesBuffer[Matrix.MTRANS_X];
        final float transY = valuesBuffer[Matrix.MTRANS_Y];
        final float currentScaleX = valuesBuffer[Matrix.MSCALE_X];
        final float currentScaleY = valuesBuffer[Matrix.MSCALE_Y];
        int actW = Math.round(getImageWidth() * currentScaleX);
        int actH = Math.round(getImageHeight() * currentScaleY);
        float fixTransX = computeFixOffset(transX, viewWidth, actW);
        float fixTransY = computeFixOffset(transY, viewHeight, actH);
        Log.d("FitTRans", "fixTransX : " + fixTransX + " fixTransY  " + fixTransY + "     " + viewWidth + "   ");
        if (fixTransX != 0 || fixTransY != 0) {
            imageMatrix.postTranslate(fixTransX, fixTransY);
            scaleImageMatrix.postTranslate(fixTransX * scaleRatio, fixTransY * scaleRatio);
        }
    }

    // Offset that moves the translation back into the allowed range for the given view and bitmap sizes.
    private float computeFixOffset(float value, float viewSize, float bitmapSize) {
        float min, max;

        // Example: view 100 and bitmap 150 allow a translation from -50 to 0, so a value of -70
        // returns 20. A bitmap of 60 allows 0 to 40, so a value of 50 returns -10.
        if (bitmapSize <= viewSize) {
            min = 0;
            max = viewSize - bitmapSize;
        } else {
            min = viewSize - bitmapSize;
            max = 0;
        }

        if (value < min) {
            return -value + min;
        }

        if (value > max) {
            return -value + max;
        }
        return 0;
    }

    private float getImageHeight() {
        return imageHeight;
    }

    private float getImageWidth() {
        return imageWidth;
    }

    /**
     * Stores the halfway point between the first two pointers into the caller's PointF, with no
     * allocation.
     */
    private void calculateMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    int rotateCount = 0;

    /**
     * Rebuilds both the displayed and the original bitmap rotated by 90 degrees with filtering,
     * then swaps the stored width and height to match the new bitmaps. Both matrices stay
     * unchanged.
     */
    public void rotate90() {
        Matrix rotation = new Matrix();
        rotation.postRotate(90, viewWidth / 2, viewHeight / 2);
        if (rotateCount % 2 == 0) {
            frameView.setImage(Bitmap.createBitmap(frameView.getImage(), 0, 0, (int) getImageWidth(), (int) getImageHeight(), rotation, true));
            frameView.setOriginalImage(Bitmap.createBitmap(frameView.getOriginalImage(), 0, 0, (int) getImageWidth(), (int) getImageHeight(), rotation, true));
        } else {
            frameView.setImage(Bitmap.createBitmap(frameView.getImage(), 0, 0, (int) getImageWidth(), (int) getImageHeight(), rotation, true));
            frameView.setOriginalImage(Bitmap.createBitmap(frameView.getOriginalImage(), 0, 0, (int) getImageWidth(), (int) getImageHeight(), rotation, true));
        }

        setImageSize((int)getImageHeight() , (int) getImageWidth());
        rotateCount++;
    }

    /**
     * Multiplies normalizedScale by delta and scales imageMatrix about (centerX, centerY) and
     * scaleImageMatrix about the same point times scaleRatio, then recentres. The scale is not
     * clamped here; animateToZoomBoundary pulls it back after a pinch.
     */
    public void zoomBy(double delta, float centerX, float centerY, boolean useLowerBound ) {
        float lowerScale = useLowerBound ? lowerBound : normalizedMin;
        normalizedScale *= delta;
        Log.d("ScaleValue", "deltaScale : " + delta + "  " + normalizedScale + "  lowerScale  " + lowerScale);
        imageMatrix.postScale((float) delta, (float) delta, centerX, centerY);
        scaleImageMatrix.postScale((float) delta, (float) delta, centerX * scaleRatio, centerY * scaleRatio);
        centerImage();
    }

    public void setScaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }

    public void setVerticalEnabled(boolean verticalEnabled) {
        this.verticalEnabled = verticalEnabled;
    }

    public void setRotationEnabled(boolean rotationEnabled) {
        this.rotationEnabled = rotationEnabled;
    }

    public void setHorizontalEnabled(boolean horizontalEnabled) {
        this.horizontalEnabled = horizontalEnabled;
    }

    public void setImageSize(int width, int height) {
        this.imageHeight = height;
        this.imageWidth = width;
    }

    /**
     * Copies the values of the given matrices into the handler's own instances instead of keeping
     * references to them.
     */
    public void setMatrices(Matrix imageMatrix, Matrix scaleImageMatrix) {
        this.imageMatrix.set(imageMatrix);
        this.scaleImageMatrix.set(scaleImageMatrix);
    }

    public void setFixedRatio(float newRatio) {
        this.fixedRatio = newRatio;
    }

    public void setScaleRatio(float scaleRatio) {
        this.scaleRatio = scaleRatio;
    }

    public void setViewSize(float viewWidth, float viewHeight) {
        this.viewHeight = viewHeight;
        this.viewWidth = viewWidth;
    }

    public void onTouchEvent(MotionEvent event) {
        // The action mask strips the pointer index bits, so secondary-pointer events match
        // ACTION_POINTER_DOWN and ACTION_POINTER_UP.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // Snapshots taken at touch-down, before any movement is applied.
                touchDownMatrix.set(scaleImageMatrix);
                lastPoint.set(event.getX(), event.getY());
                lastTranslation.set(translation.x, translation.y);
                touchMode = 1;
                pointerCoords = null;
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                pinchDistance = calculateDistance(event);
                // Pinch starts only if the fingers are more than 10 px apart, which keeps later
                // distance ratios from dividing by a near-zero spacing.
                if (pinchDistance > 10) {
                    calculateMidPoint(midPoint, event);
                    touchMode = 2;
                }
                pointerCoords = new float[4];
                pointerCoords[0] = event.getX(0);
                pointerCoords[1] = event.getX(1);
                pointerCoords[2] = event.getY(0);
                pointerCoords[3] = event.getY(1);
                angle = calculateAngle(event);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
            // A secondary finger lifting also lands here and sets touchMode to 0, so the remaining
            // finger does nothing until a new ACTION_DOWN.
            case MotionEvent.ACTION_UP: {
                if (touchMode == 1) {

                    imageMatrix.getValues(valuesBuffer);
                    final float transX = valuesBuffer[Matrix.MTRANS_X];
                    final float transY = valuesBuffer[Matrix.MTRANS_Y];
                    final float currentScaleX = valuesBuffer[Matrix.MSCALE_X];
                    final float currentScaleY = valuesBuffer[Matrix.MSCALE_Y];
                    int actW = Math.round(getImageWidth() * currentScaleX);
                    int actH = Math.round(getImageHeight() * currentScaleY);
                    float fixTransX = computeFixOffset(transX, viewWidth, actW );
                    float fixTransY = computeFixOffset(transY, viewHeight, actH );
                    Log.d("FixFlip", "  fixTransX " + fixTransX + "   fixTransY  " + fixTransY + "   " + actW + "   " + actH);
                    if (fixTransX != 0 || fixTransY != 0) {
                        // Skips starting a second slide while one is still running.
                        if (canTranslate) {
                            canTranslate = false;
                            translateAnimator = null;
                            translateAnimator = new TranslateAnimator(fixTransX, fixTransY);
                            postAnimation(translateAnimator);
                        }
                    }
                } else if (touchMode == 2) {
                    // After a pinch, eases the zoom back into the 1 to 5 range.
                    animateToZoomBoundary();
                }
                touchMode = 0;
                pointerCoords = null;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (touchMode == 1) {
                    float dx = event.getX() - lastPoint.x;
                    float dy = event.getY() - lastPoint.y;

                    imageMatrix.getValues(valuesBuffer);
                    float transX = valuesBuffer[Matrix.MTRANS_X];
                    float transY = valuesBuffer[Matrix.MTRANS_Y];
                    float currentScaleX = valuesBuffer[Matrix.MSCALE_X];
                    final float currentScaleY = valuesBuffer[Matrix.MSCALE_Y];
                    int actW = Math.round(getImageWidth() * currentScaleX);
                    int actH = Math.round(getImageHeight() * currentScaleY);
                    float fixTransX = computeFixOffset(transX, viewWidth, actW);
                    float fixTransY = computeFixOffset(transY, viewHeight, actH);

                    // A move is applied only while the image is out of bounds by less than half
                    // the view on each axis and no slide is running. This limits how far the image
                    // can be dragged past its edge.
                    if (Math.abs(fixTransX) < (viewWidth / 2) && Math.abs(fixTransY) < (viewHeight / 2) && canTranslate) {
                        imageMatrix.postTranslate(dx, dy);
                        scaleImageMatrix.postTranslate(dx * scaleRatio, dy * scaleRatio);
                    }
                    // Updated even when the move was rejected, so the next delta is measured from
                    // the current finger position.
                    lastPoint.set(event.getX(), event.getY());
                } else if (touchMode == 2) {
                    float distance = calculateDistance(event);
                    calculateMidPoint(midPoint, event);
                    // Incremental ratio: spacing going from 200 to 220 zooms by 1.1, and the next
                    // event is measured from 220.
                    zoomBy(distance / pinchDistance, midPoint.x, midPoint.y, true);
                    pinchDistance = distance;
                }
                break;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only a scale outside normalizedMin to normalizedMax starts an animation. Example: 6.2
     * animates down to 5, and 0.7 animates up to 1.
     */
    public void animateToZoomBoundary() {
        float targetZoom = normalizedScale;
        boolean outOfBounds = true;

        if (normalizedScale > normalizedMax) {
            targetZoom = normalizedMax;
        } else if (normalizedScale < normalizedMin) {
            targetZoom = normalizedMin;
        } else {
            outOfBounds = false;
        }
        Log.d("AnimeToBoundary", " animateToZoomBoundary " + outOfBounds + " minScale : " + normalizedMin + "  targetZoom " + targetZoom + "  normalizedScale  " + normalizedScale);
        if (outOfBounds) {
            postAnimation((new ZoomAnimator(targetZoom, viewWidth / 2, viewHeight / 2, true)));
        }
    }

    /**
     * Cover fit: takes the larger of the width and height ratios so the image fills the view.
     * Example: view 300x200 and image 150x200 give ratios 2 and 1, so 2. It centres the unscaled
     * image, then scales about the view centre. Only imageMatrix changes here.
     */
    public void fitToView() {
        float newRatio = Math.max( viewWidth / getImageWidth(),
               viewHeight /getImageHeight()
        );

        final float newOffsetX = (viewWidth - getImageWidth()) / 2;
        final float newOffsetY = (viewHeight - getImageHeight()) / 2;

        // Stored so adjustImageToBounds and onSingleTap can shift by the change in centring offset
        // after the image size changes.
        centerOffsetX = newOffsetX;
        centerOffsetY = newOffsetY;
        fitScale = newRatio;

        imageMatrix.postTranslate(newOffsetX, newOffsetY);
        imageMatrix.postScale(newRatio, newRatio, viewWidth / 2, viewHeight / 2);
    }

    /**
     * Shifts both matrices by the change in centring offset since the last fit, for example after
     * rotate90 swaps the size. If the scaled image no longer covers the view, it scales both up to
     * cover, resets normalizedScale to 1, then clamps the translation.
     */
    public void adjustImageToBounds() {
        final float newOffsetX = (viewWidth - getImageWidth()) / 2;
        final float newOffsetY = (viewHeight - getImageHeight()) / 2;

        imageMatrix.postTranslate(newOffsetX - centerOffsetX, newOffsetY - centerOffsetY);
        scaleImageMatrix.postTranslate((newOffsetX - centerOffsetX) * scaleRatio, (newOffsetY - centerOffsetY) * scaleRatio);

        imageMatrix.getValues(valuesBuffer);

        final float currentScaleX = valuesBuffer[Matrix.MSCALE_X];
        final float currentScaleY = valuesBuffer[Matrix.MSCALE_Y];
        int actW = Math.round(getImageWidth() * currentScaleX);
        int actH = Math.round(getImageHeight() * currentScaleY);

        // Values above 1 mean one side of the image is now shorter than the view.
        float newRatio = Math.max( viewWidth /actW,viewHeight/actH);

        if (newRatio > 1) {
            imageMatrix.postScale(newRatio, newRatio, viewWidth / 2, viewHeight / 2);
            scaleImageMatrix.postScale(newRatio, newRatio, viewWidth * scaleRatio / 2,scaleRatio * viewHeight / 2);
            Log.d("Deltacheck", "newratio : " + newRatio + "  getOrgImageWidth  " + getImageWidth() + "  getOrgImageH  " + getImageHeight() + " actW " + actW + "  actH " + actH);
            normalizedScale = 1;
            fitScale = newRatio;
        }
        centerOffsetX = newOffsetX;
        centerOffsetY = newOffsetY;
        fixTranslation();
    }

    /**
     * Runs the same re-centre, cover and clamp sequence as adjustImageToBounds; fixTranslation
     * does not read the centring offsets, so updating them afterwards gives the same result.
     */
    public void onSingleTap() {
        final float newOffsetX = (viewWidth - getImageWidth()) / 2;
        final float newOffsetY = (viewHeight - getImageHeight()) / 2;

        imageMatrix.postTranslate(newOffsetX - centerOffsetX, newOffsetY - centerOffsetY);
        scaleImageMatrix.postTranslate((newOffsetX - centerOffsetX) * scaleRatio, scaleRatio * (newOffsetY - centerOffsetY));

        imageMatrix.getValues(valuesBuffer);

        final float currentScaleX = valuesBuffer[Matrix.MSCALE_X];
        final float currentScaleY = valuesBuffer[Matrix.MSCALE_Y];
        int actW = Math.round(getImageWidth() * currentScaleX);
        int actH = Math.round(getImageHeight() * currentScaleY);
        float newRatio = Math.max(viewWidth / actW,viewHeight / actH);
        Log.d("onClick", " three newratio : " + newRatio + "  prevRatio  " + fitScale );
        if (newRatio > 1) {
            imageMatrix.postScale(newRatio, newRatio, viewWidth / 2, viewHeight / 2);
            scaleImageMatrix.postScale(newRatio, newRatio, viewWidth * scaleRatio / 2, scaleRatio * viewHeight / 2);
            Log.d("onClick", "newratio : " + newRatio + "  getOrgImageWidth  " + getImageWidth() + "  getOrgImageH  " + getImageHeight() + " actW " + actW + "  actH " + actH);
            normalizedScale = 1;
            fitScale = newRatio;
        }
        fixTranslation();
        centerOffsetX = newOffsetX;
        centerOffsetY = newOffsetY;
    }

    /**
     * Cover fit done entirely in scaleImageMatrix space, with the view size multiplied by
     * scaleRatio; imageMatrix is left as it is.
     */
    public void fillView() {
        float newRatio = Math.max(scaleRatio * viewWidth / getImageWidth(),  scaleRatio *viewHeight /getImageHeight());

        final float newOffsetX = (scaleRatio * viewWidth - getImageWidth()) / 2;
        final float newOffsetY = (scaleRatio * viewHeight - getImageHeight()) / 2;

        scaleImageMatrix.postTranslate(newOffsetX, newOffsetY);
        scaleImageMatrix.postScale(newRatio, newRatio, viewWidth * scaleRatio / 2, scaleRatio * viewHeight / 2);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        float[] values = new float[9];
        imageMatrix.getValues(values);
        dest.writeFloatArray(values);
        values = new float[9];
        dest.writeFloatArray(values);
        dest.writeInt(touchMode);
        dest.writeParcelable(lastPoint, flags);
        dest.writeParcelable(midPoint, flags);
        dest.writeFloat(pinchDistance);
        dest.writeFloat(angle);
        dest.writeFloat(savedAngle);
        dest.writeBooleanArray(new boolean[]{scaleEnabled, horizontalEnabled, verticalEnabled, rotationEnabled});
        dest.writeFloat(scaleRatio);
        values = new float[9];
        scaleImageMatrix.getValues(values);
        dest.writeFloatArray(values);
        values = new float[9];
        touchDownMatrix.getValues(values);
        dest.writeFloatArray(values);
        dest.writeFloat(fixedRatio);
        dest.writeParcelable(lastTranslation, flags);
        dest.writeParcelable(translation, flags);
    }

    /**
     * which 1 mirrors top to bottom and which 2 mirrors left to right; any other value copies the
     * bitmaps unchanged. The size is kept, so no setImageSize call is needed.
     */
    public void flip(int which, int x, int y) {
        Matrix matrix = new Matrix();

        if (which == 1) {
            matrix.postScale(1, -1, x / 2, y / 2);
        } else if (which == 2) {
            matrix.postScale(-1, 1, x / 2, y / 2);
        }

        frameView.setImage(Bitmap.createBitmap(frameView.getImage(), 0, 0, (int) getImageWidth(), (int) getImageHeight(), matrix, true));
        frameView.setOriginalImage(Bitmap.createBitmap(frameView.getOriginalImage(), 0, 0, (int) getImageWidth(), (int) getImageHeight(), matrix, true));
    }
    
    /**
     * Returns the live instance, so changes made by the caller change the handler's transform.
     */
    public Matrix getImageMatrix() {
        return imageMatrix;
    }
    
    public Matrix getScaleImageMatrix() {
        return scaleImageMatrix;
    }
}
