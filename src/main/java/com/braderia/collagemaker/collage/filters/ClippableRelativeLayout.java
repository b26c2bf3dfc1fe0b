/*
 * A RelativeLayout that clips its drawing, children included, to a rounded rectangle. The path is
 * rebuilt whenever the size changes.
 */
package com.braderia.collagemaker.collage.filters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ClippableRelativeLayout extends RelativeLayout {

    private float cornerRadius = 20;
    private Path clipPath;

    public ClippableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Read with no namespace and a default of 0, so the initial value of 20 is always
        // replaced. Without the attribute, the corners are square.
        cornerRadius = attrs.getAttributeFloatValue(null, "corner_radius", 0);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // Saving first lets restore remove the clip after drawing, so the clip does not affect
        // later drawing on the same canvas.
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The rectangle covers the whole view from 0,0 to w,h. For example, a 200 by 100 view with
        // radius 20 gets 20-pixel rounded corners.
        RectF rect = new RectF(0, 0, w,h);
        clipPath = new Path();
        clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        clipPath.close();
    }

    /**
     * Rebuilds the path at the current size, so the redraw shows the new radius.
     */
    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        invalidate();
    }
}
