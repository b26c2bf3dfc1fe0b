/*
 * Adds editable text to the image entity by drawing it through a TextDrawable made from its text,
 * colour, size and font, with the four values parcelled after the superclass state. Resizing the
 * entity changes the font size through halfExtents, and drawing at a scale other than 1 fits the
 * text to the scaled bounds for that draw only.
 */
package com.braderia.collagemaker.collage.multitouch.controller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class TextEntity extends ImageEntity {
    private String text;
    private int textColor = Color.BLACK;
    private float textSize = 18;
    private String fontName = "";
    /**
     * Horizontal scale seen by the previous halfExtents call; it starts at 0 and is not parcelled,
     * so the first call after creation only records the scale.
     */
    private float lastScale = 0;

    public static final Parcelable.Creator<TextEntity> CREATOR = new Parcelable.Creator<TextEntity>() {
        @Override
        public TextEntity createFromParcel(Parcel source) {
            return new TextEntity(source);
        }

        @Override
        public TextEntity[] newArray(int size) {
            return new TextEntity[size];
        }
    };

    private TextEntity(Parcel source) {
        super(source);
        text = source.readString();
        textColor = source.readInt();
        textSize = source.readFloat();
        fontName = source.readString();
    }

    @Override
    protected float[] halfExtents(float mScaleX, float mScaleY) {
        TextDrawable drawable = (TextDrawable) getDrawable();

        if (lastScale > 0) {
            textSize = Math.max(12, textSize + 50 * ((float) mScaleX / lastScale - 1));
            drawable.setTextSize(textSize);
        }

        lastScale = mScaleX;
        return new float[] {drawable.getIntrinsicWidth() / 2, drawable.getIntrinsicHeight() / 2};
    }

    @Override
    protected Drawable createDrawable(Context context) {
        TextDrawable drawable = new TextDrawable(textSize, text);
        drawable.setTextSize(textSize);
        drawable.setTextColor(textColor);
        drawable.setFontName(fontName);
        return drawable;
    }

    @Override
    public void drawEntity(Canvas canvas, float scale) {
        // At scale 1 drawing goes to the superclass; other scales fit the text to the scaled box
        // and rotate about its centre.
        if (scale == 1) {
            super.drawEntity(canvas, scale);
        } else {
            canvas.save();
            TextDrawable drawable = (TextDrawable) getDrawable();
            float oldCx = (right + left) * scale / 2;
            float oldCy = (bottom + top) * scale / 2;
            float targetWidth = right * scale - left * scale;
            float targetHeight = bottom * scale - top * scale;


            float fittedTextSize = drawable.fitTextSize(targetWidth, targetHeight, scale < 1);
            float oldFontSize = drawable.getTextSize();
            drawable.setTextSize(fittedTextSize);
            drawable.setBounds((int) (left * scale), (int) (top * scale), (int) (right * scale), (int) (bottom * scale));

            canvas.translate(oldCx, oldCy);
            // The entity angle is converted from radians to degrees for Canvas.rotate.
            canvas.rotate(angle * 180 / 3.1415927f);
            canvas.translate(-oldCx, -oldCy);

            drawable.draw(canvas);

            canvas.restore();
            // restore font size
            drawable.setTextSize(oldFontSize);
        }

    }

    @Override
    public boolean isEmpty() {
        // Whitespace-only text counts as empty as well as null.
        return text == null || text.trim().length() == 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written after the superclass state so the Parcel constructor can read these four values
        // after super(source).
        super.writeToParcel(dest, flags);
        dest.writeString(text);
        dest.writeInt(textColor);
        dest.writeFloat(textSize);
        dest.writeString(fontName);
    }
}
