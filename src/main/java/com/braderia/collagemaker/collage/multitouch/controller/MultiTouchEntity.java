/*
 * Abstract base for items that can be dragged, scaled and rotated on a canvas. It keeps the
 * centre, scale, angle and content size. From these, setTransform derives an axis-aligned
 * rectangle and a 40-unit anchor square at its bottom-right corner. containsPoint hit-tests a
 * touch by rotating the rectangle's corners and running an even-odd point-in-polygon test.
 * Subclasses supply draw, load and recycle, and extend parceling by calling readFromParcel and
 * writeToParcel first and then handling their own fields.
 */
package com.braderia.collagemaker.collage.multitouch.controller;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiTouchEntity implements Parcelable {
	/**
	 * Stored in radians; containsPoint and the subclasses convert it to degrees when rotating.
	 */
	protected float angle;
    protected float bottom;
	protected boolean visible = true;
	protected float anchorLeft;
	protected float anchorTop;
	protected float anchorRight;
	protected float anchorBottom;
	protected float touchRadius;
	protected float touchSlop;
	protected transient Paint paint = new Paint();
	protected float right;
    protected float top;
    protected boolean highlighted = false;
    protected float left;
    protected boolean locked = false;
    protected int height;
    protected float centerX;

	/**
	 * In applyGesture, the bit with value 2 selects separate x and y scaling.
	 */
	protected int flags = 1;
	protected int screenWidth;
    protected float centerY;
    protected int screenHeight;
    protected float scaleX;
	protected int width;
	protected float scaleY;


	/**
	 * Scratch matrix, point buffer and corner list, reused by every containsPoint call instead of
	 * being allocated each time.
	 */
	Matrix mat = new Matrix();
    float[] mv = new float[2];
	List<PointF> pts = new ArrayList<PointF>();

	/**
	 * Even-odd ray casting. For each edge from vertex j to vertex i whose ends lie on opposite
	 * sides of the point's y, it computes where the edge crosses that height and toggles the
	 * result when the point lies left of the crossing. For example, with the square
	 * (0,0),(10,0),(10,10),(0,10) and the point (5,5), only the two vertical edges straddle y=5. 5
	 * < 0 is false and 5 < 10 is true, so there is one toggle and the point is inside. The
	 * straddle check also skips horizontal edges, which avoids dividing by a zero y difference.
	 */
	public static boolean isPointInPolygon(List<PointF> vertices, PointF point) {
		// j starts at the last vertex, so the first edge tested is the one that closes the
		// polygon.
		int j = vertices.size() - 1;
		boolean oddNodes = false;
		for (int i = 0; i < vertices.size(); i++) {
			if (vertices.get(i).y > point.y != vertices.get(j).y > point.y
					&& (point.x < (vertices.get(j).x - vertices.get(i).x)
							* (point.y - vertices.get(i).y)
							/ (vertices.get(j).y - vertices.get(i).y)
							+ vertices.get(i).x)) {
				oddNodes = !oddNodes;
			}
			j = i;
		}
		return oddNodes;
	}

	public abstract void draw(Canvas canvas);

	@Override
	public int describeContents() {
		return 0;
	}

	public float getAngle() {
		return angle;
	}

	public float getCenterX() {
		return centerX;
	}

	public float getCenterY() {
		return centerY;
	}

	protected float[] halfExtents(float scaleX, float scaleY) {
		float[] v = new float[2];
		// width and height are ints, so the division truncates; a width of 101 gives 50 before
		// scaling.
		float hw = width / 2;
		float hh = height / 2;
		v[0] = hw * scaleX;
		v[1] = hh * scaleY;
		return v;
	}

	protected void updateScreenSize(Resources res) {
        DisplayMetrics dm = res.getDisplayMetrics();
        // In landscape the width takes the larger display side, otherwise the smaller; a 1080x1920
        // display gives 1080 in portrait and 1920 in landscape.
        screenWidth = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math
                .max(dm.widthPixels, dm.heightPixels) : Math.min(
                dm.widthPixels, dm.heightPixels);
        screenHeight = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math
                .min(dm.widthPixels, dm.heightPixels) : Math.max(
                dm.widthPixels, dm.heightPixels);
   }

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public boolean containsPoint(float x, float y) {
        float pivotX = (right + left) / 2;
		float pivotY = (bottom + top) / 2;
        mat.reset();
		// Rotates about the rectangle centre, and 3.1415927f converts radians to degrees.
		mat.setRotate(angle * 180.0f / 3.1415927f, pivotX, pivotY);
		pts.clear();
		// Maps each corner through the rotation and stores the corners in order around the
		// rectangle, so the polygon test sees a closed quad and not crossed diagonals.
		mv[0] = left;
		mv[1] = top;
		mat.mapPoints(mv);
		pts.add(new PointF(mv[0], mv[1]));
		mv[0] = right;
		mv[1] = top;
		mat.mapPoints(mv);
		pts.add(new PointF(mv[0], mv[1]));
		mv[0] = right;
		mv[1] = bottom;
		mat.mapPoints(mv);
		pts.add(new PointF(mv[0], mv[1]));
		mv[0] = left;
		mv[1] = bottom;
		mat.mapPoints(mv);
		pts.add(new PointF(mv[0], mv[1]));
		return isPointInPolygon(pts, new PointF(x, y));
	}

	public abstract void load(Context context);

	/**
	 * Reads in exactly the order writeToParcel writes, and the boolean array must have length 3 to
	 * match.
	 */
	public void readFromParcel(Parcel in) {
		boolean[] barr = new boolean[3];
		in.readBooleanArray(barr);
		visible = barr[0];
		highlighted = barr[1];
		locked = barr[2];
		width = in.readInt();
		height = in.readInt();
		screenWidth = in.readInt();
		screenHeight = in.readInt();
		centerX = in.readFloat();
		centerY = in.readFloat();
		scaleX = in.readFloat();
		scaleY = in.readFloat();
		angle = in.readFloat();
		left = in.readFloat();
		right = in.readFloat();
		top = in.readFloat();
		bottom = in.readFloat();
		anchorLeft = in.readFloat();
		anchorTop = in.readFloat();
		anchorRight = in.readFloat();
		anchorBottom = in.readFloat();
		touchRadius = in.readFloat();
		touchSlop = in.readFloat();
		flags = in.readInt();
	}

	/**
	 * Centres a rectangle of width*scaleX by height*scaleY on (x, y) and always returns true. For
	 * example, width 200, height 100, scale 1.5 and centre (300,400) give half sizes 150 and 75.
	 * That yields left 150, top 325, right 450, bottom 475, and an anchor from (410,435) to
	 * (450,475).
	 */
	protected boolean setTransform(float x, float y, float scaleX, float scaleY, float angle) {
		float[] halfSizes = halfExtents(scaleX, scaleY);
		float halfWidth = halfSizes[0];
		float halfHeight = halfSizes[1];
		this.left = x - halfWidth;
        this.top = y - halfHeight;
        this.right = x + halfWidth;
        this.bottom = y + halfHeight;
        // The anchor is taken from the unrotated rectangle corner, so it ignores angle.
        this.anchorLeft = right - 40;
        this.anchorTop = bottom - 40;
        this.anchorRight = right;
        this.anchorBottom = bottom;
		this.centerX = x;
		this.centerY = y;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
        this.angle = angle;
        return true;
	}

	public boolean applyGesture(MultiTouchController.PositionAndScale gesture) {
		// Bit 2 of flags selects separate x and y scaling instead of a uniform scale.
		float scaleX = (((this.flags & 2) != 0) ? gesture.getScaleX(): gesture.getScale());
		float scaleY = (((this.flags & 2) != 0) ? gesture.getScaleY(): gesture.getScale());
		// The gesture offsets become the new centre, so the gesture replaces the transform rather
		// than adding to it.
		return this.setTransform(gesture.getXOff(), gesture.getYOff(), scaleX, scaleY, gesture.getAngle());
	}

	public abstract void recycle();

	public void writeToParcel(Parcel parcel, int flags) {
		// visible, highlighted and locked share one three-element boolean array; subclasses write
		// their fields after the flags int at the end.
		parcel.writeBooleanArray(new boolean[] { visible, highlighted, locked });
		parcel.writeInt(width);
		parcel.writeInt(height);
		parcel.writeInt(screenWidth);
		parcel.writeInt(screenHeight);
		parcel.writeFloat(centerX);
		parcel.writeFloat(centerY);
		parcel.writeFloat(scaleX);
		parcel.writeFloat(scaleY);
		parcel.writeFloat(angle);
		parcel.writeFloat(left);
		parcel.writeFloat(right);
		parcel.writeFloat(top);
		parcel.writeFloat(bottom);
		parcel.writeFloat(anchorLeft);
		parcel.writeFloat(anchorTop);
		parcel.writeFloat(anchorRight);
		parcel.writeFloat(anchorBottom);
		parcel.writeFloat(touchRadius);
		parcel.writeFloat(touchSlop);
		parcel.writeInt(flags);
	}
}
