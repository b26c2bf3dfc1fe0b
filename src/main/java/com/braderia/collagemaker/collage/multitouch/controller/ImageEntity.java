/*
 * Draws one image on a canvas as an entity that can be moved, scaled and rotated, with its
 * geometry kept in MultiTouchEntity. load gets a Drawable from a Uri or a resource id, takes its
 * intrinsic size and rebuilds the bounds with setTransform. drawEntity then draws it rotated about
 * its centre and scaled by a ratio, optionally over a shadow. The drawable is not parceled, so
 * after a restore from a Parcel, load must run before anything is drawn; recycle frees its bitmap.
 */
package com.braderia.collagemaker.collage.multitouch.controller;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Parcel;

import com.braderia.collagemaker.collage.utils.BitmapLoader;

public class ImageEntity extends MultiTouchEntity {
	public static final Creator<ImageEntity> CREATOR = new Creator<ImageEntity>() {
		public ImageEntity createFromParcel(Parcel in) {
			return new ImageEntity(in);
		}

		public ImageEntity[] newArray(int size) {
			return new ImageEntity[size];
		}
	};
	private double minScale = 0.25;
	private transient Drawable drawable;
	private Uri uri = null;
	private int resId = -1;
	private boolean flipped = false;
	private int borderColor = Color.GREEN;
	private float borderWidth = 3.0f;
	private RectF bounds = new RectF();
	private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean showBorder = true;
	private GradientDrawable shadowDrawable = new GradientDrawable(
			GradientDrawable.Orientation.TL_BR, new int[] { Color.TRANSPARENT,
					Color.GRAY });
	private boolean shadowEnabled = false;
	private int shadowOffset = 0;

    /**
     * All state comes from readFromParcel, which reads the MultiTouchEntity fields before this
     * class's own fields.
     */
    protected ImageEntity(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Shifts the rectangle by shadowOffset before scaling, so the shadow sits down and to the
	 * right. For example, left 10, offset 4 and ratio 2 give a left edge of 28.
	 */
	private void drawShadow(Canvas canvas, float spaceRatio) {
		shadowDrawable.setBounds((int) ((left + shadowOffset) * spaceRatio),
				(int) ((top + shadowOffset) * spaceRatio),
				(int) ((right + shadowOffset) * spaceRatio),
				(int) ((bottom + shadowOffset) * spaceRatio));
		shadowDrawable.setCornerRadius(5);
		shadowDrawable.draw(canvas);
	}

	@Override
	public void draw(Canvas canvas) {
		drawEntity(canvas, 1);
	}

	@Override
	public void load(Context context) {
		updateScreenSize(context.getResources());
		// The drawable is created only once; a later load reuses it and only recomputes size and
		// bounds.
		if (drawable == null) {
			drawable = createDrawable(context);
		}
		// When a set Uri yields no drawable, the Uri is cleared so that isEmpty reports true; a
		// resource id that fails to load is kept.
		if (drawable == null) {
			if (uri != null) {
				clearImage();
			}
			return;
		}
		// setTransform rebuilds left, top, right and bottom from the stored centre, scale and
		// angle using this new intrinsic size.
		width = drawable.getIntrinsicWidth();
		height = drawable.getIntrinsicHeight();
		setTransform(centerX, centerY, scaleX, scaleY, angle);
	}

	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		minScale = in.readDouble();
		uri = in.readParcelable(Uri.class.getClassLoader());
		resId = in.readInt();
		// flipped and showBorder share a two-element boolean array, matching writeToParcel.
		boolean[] barr = new boolean[2];
		in.readBooleanArray(barr);
		flipped = barr[0];
		showBorder = barr[1];
		borderColor = in.readInt();
		borderWidth = in.readFloat();
		bounds = in.readParcelable(RectF.class.getClassLoader());
	}

	@Override
	public void recycle() {
		// Only a BitmapDrawable's bitmap is recycled; because drawable becomes null, drawEntity
		// draws nothing until load runs again.
		if (drawable instanceof BitmapDrawable) {
			Bitmap b = ((BitmapDrawable) drawable).getBitmap();
			if (b != null && !b.isRecycled())
				b.recycle();
		}
		drawable = null;
	}

	protected Drawable createDrawable(Context context) {
		Resources res = context.getResources();
		Drawable drawable = null;

		// A Uri takes precedence over a resource id, and ids of zero or below mean no resource.
		if (uri != null) {
			drawable = BitmapLoader.loadDrawable(context, uri);
		} else if (resId > 0) {
			drawable = res.getDrawable(resId);
		}
		return drawable;
	}

	public void drawEntity(Canvas canvas, float spaceRatio) {
		if (drawable == null) {
			return;
		}
		// A recycled bitmap is skipped because drawing it would throw.
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap == null || bitmap.isRecycled())
				return;
		}
		canvas.save();
		// The pivot is the centre of the rectangle in output coordinates; for example, left 0,
		// right 100 and ratio 0.5 give x = 25.
		float x = (right + left) * spaceRatio / 2;
		float y = (bottom + top) * spaceRatio / 2;
		drawable.setBounds((int) (left * spaceRatio), (int) (top * spaceRatio),
				(int) (right * spaceRatio), (int) (bottom * spaceRatio));
		// angle is in radians and is converted to degrees; translating to the pivot, rotating and
		// translating back turns the image about its centre rather than the canvas origin.
		canvas.translate(x, y);
		canvas.rotate(angle * 180.0f / (float) Math.PI);
		canvas.translate(-x, -y);
		// The shadow is drawn before the drawable so that it lies underneath, and only when it is
		// enabled, no border is shown and the offset is above 1.
		if (shadowEnabled && !showBorder && shadowOffset > 1)
			drawShadow(canvas, spaceRatio);
		drawable.draw(canvas);
		// restore undoes the rotation so that later drawing on the same canvas is not affected.
		canvas.restore();
	}

	public Drawable getDrawable() {
		return drawable;
	}

	/**
	 * Empty means that neither a Uri nor a positive resource id is set.
	 */
	public boolean isEmpty() {
		return uri == null && resId <= 0;
	}

	protected void clearImage() {
		uri = null;
		resId = -1;
	}

	public void setBorderColor(int color) {
		borderColor = color;
	}

	public void setBorderWidth(float dp) {
		borderWidth = dp;
		borderPaint.setStrokeWidth(dp);
	}

	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeDouble(minScale);
		out.writeParcelable(uri, flags);
		out.writeInt(resId);
		// flipped and showBorder are written as one two-element array; the shadow settings and the
		// border paint are not written.
		out.writeBooleanArray(new boolean[] { flipped, showBorder });
		out.writeInt(borderColor);
		out.writeFloat(borderWidth);
		out.writeParcelable(bounds, flags);
	}

	public void setFlipped(boolean flipped) {
		this.flipped = flipped;
	}

	public void setShadowEnabled(boolean enabled) {
		this.shadowEnabled = enabled;
	}

	public void setShadowOffset(int offset) {
		this.shadowOffset = offset;
	}
}
