package app.collage.picker.listener;

import android.graphics.Point;

import java.util.ArrayList;

/**
 * What a screen that hosts the picker tells it, and what it hears back: the picked paths with their
 * grid points, Done, and a selection that vanished from the device.
 */
public interface ImagePickerCallback {
    int getViewMode();

    int getInitialIndex();

    int getMaxImages();

    boolean isAdsDisabled();

    boolean isBannerHidden();

    boolean isSelectionLocked();

    void onPickerDone();

    void onImagesPicked(ArrayList<String> imagePaths, ArrayList<Point> imagePositions);

    void restartApp();
}
