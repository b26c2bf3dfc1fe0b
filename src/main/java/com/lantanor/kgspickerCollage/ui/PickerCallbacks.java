/*
 * Declares callbacks for opening the camera, finishing, dismissing, and returning image path
 * strings with a list of points.
 */
package com.lantanor.kgspickerCollage.ui;

import android.graphics.Point;

import java.util.ArrayList;

public interface PickerCallbacks {
    void openCamera();

    void onDone();

    void onResult(ArrayList<String> images, ArrayList<Point> selectedImagesPositionList);

    void dismiss();

}
