package com.lantanor.kgspickerCollage.ui;

import android.graphics.Point;

import java.util.ArrayList;

/**
 * Picker screen callbacks. onResult delivers the chosen image paths with their positions.
 */
public interface PickerView {
    void onReady();

    void onClear();

    void onResult(ArrayList<String> images, ArrayList<Point> selectedImagesPositionList);

    void onDismiss();

}
