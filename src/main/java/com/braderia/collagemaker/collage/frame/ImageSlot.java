package com.braderia.collagemaker.collage.frame;

import android.graphics.RectF;

/**
 * One piece of a collage template: its bounds as fractions (0..1) of the canvas, the photo shown in
 * it, and which of its edges can be dragged.
 */
public class ImageSlot {
    public int slotId;
    public int gridX;
    public int gridY;
    public RectF bounds = new RectF();
    public String imagePath;
    public boolean leftHandle;
    public boolean rightHandle;
    public boolean topHandle;
    public boolean bottomHandle;
}
