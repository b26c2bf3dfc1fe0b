package app.collage.picker.callback;

import android.graphics.Point;

import java.util.ArrayList;

/**
 * The picker host in replace mode (the editor): it picks one photo to put into a frame. Its events
 * are the host events of the listener interface under the editor's names.
 */
public interface ImagePickerCallback extends app.collage.picker.listener.ImagePickerCallback {
    int getPickerMode();

    int getDefaultMode();

    int getDefaultStyle();

    boolean isHeaderVisible();

    boolean isBottomBarHidden();

    boolean isPickerOpen();

    void exitReplaceMode();

    void onRestartPicker();

    void onReplaceImagesPicked(ArrayList<String> paths, ArrayList<Point> points);

    @Override
    default int getViewMode() {
        return getPickerMode();
    }

    @Override
    default int getInitialIndex() {
        return getDefaultMode();
    }

    /** A replaced frame takes one photo. */
    @Override
    default int getMaxImages() {
        return 1;
    }

    @Override
    default boolean isAdsDisabled() {
        return isHeaderVisible();
    }

    @Override
    default boolean isBannerHidden() {
        return isBottomBarHidden();
    }

    @Override
    default boolean isSelectionLocked() {
        return isPickerOpen();
    }

    @Override
    default void onPickerDone() {
        exitReplaceMode();
    }

    @Override
    default void onImagesPicked(ArrayList<String> imagePaths, ArrayList<Point> imagePositions) {
        onReplaceImagesPicked(imagePaths, imagePositions);
    }

    @Override
    default void restartApp() {
        onRestartPicker();
    }
}
