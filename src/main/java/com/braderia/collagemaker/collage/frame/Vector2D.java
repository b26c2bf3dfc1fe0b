/*
 * A PointF subtype that adds nothing beyond its own package-private type name.
 */
package com.braderia.collagemaker.collage.frame;

import android.graphics.PointF;

class Vector2D extends PointF {
    public Vector2D() {
    }
}
