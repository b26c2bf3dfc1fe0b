/*
 * Callbacks from grid holders: the points of a deselected path, and a toggled adapter position.
 */
package com.lantanor.kgspickerCollage.ui;

import android.graphics.Point;

import java.util.ArrayList;

public interface PointsListener {
    void onPointsChanged(ArrayList<Point> points);

    void onItemToggled(int position, boolean added);
}
