/*
 * Host callbacks: point lists of deselected paths, and selection changes with the old and new
 * positions.
 */
package com.lantanor.kgspickerCollage.ui;

import android.graphics.Point;

import java.util.ArrayList;

public interface SelectionListener {
    void onPointsChanged(ArrayList<Point> points);

    void onItemSelected(int oldPosition, int position, boolean selected);
}
