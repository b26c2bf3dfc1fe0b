/*
 * Mounts a PickerFragment in a host's container and wires its camera, done, result and dismiss
 * events to the host's ImagePickerCallback. The picker opened last is kept in a static field.
 * forwardPath marks paths in it only while it is resumed, and closePicker clears it when it
 * removes that same fragment. updatePickerResults pushes a selection into whatever picker fragment
 * sits in the container, and throws if there is none or its view is gone.
 */
package app.collage.picker;

import android.content.Intent;
import android.graphics.Point;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.collage.picker.listener.ImagePickerCallback;

import com.lantanor.kgspicker.camera.activity.CameraActivity;
import com.lantanor.kgspickerCollage.ui.PickerCallbacks;
import com.lantanor.kgspickerCollage.ui.PickerFragment;

import exceptions.PickerException;

import java.util.ArrayList;

/**
 * Shows the image picker inside a host's container and passes its events to the host. View mode 2
 * picks several photos; view mode 1 picks one (replace mode).
 */
public final class PickerLauncher {

    /**
     * The picker opened last. It is set only after its transaction has run.
     */
    private static PickerFragment currentPicker;

    private PickerLauncher() {
    }

    public static void openPicker(FragmentActivity activity, ImagePickerCallback callback, Boolean isPickerVisible,
                                  FragmentManager fragmentManager, int containerId) {
        // A picker already in the container is left as it is, so a second call does not replace it
        // with a fresh instance.
        if (fragmentManager.findFragmentById(containerId) instanceof PickerFragment) {
            return;
        }
        // The banner flag is the inverse of isBannerHidden. A view mode other than 1 or 2 passes
        // false for both mode flags.
        PickerFragment picker = PickerFragment.Companion.create(callback.getMaxImages(), 1, callback.isSelectionLocked(),
                callback.getInitialIndex(), !callback.isBannerHidden(), callback.getViewMode() == 2, callback.getViewMode() == 1);
        picker.setPickerCallbacks(new PickerCallbacks() {
            @Override
            public void openCamera() {
                activity.startActivity(new Intent(activity, CameraActivity.class));
            }

            @Override
            public void onDone() {
                callback.onPickerDone();
            }

            @Override
            public void onResult(ArrayList<String> images, ArrayList<Point> selectedImagesPositionList) {
                callback.onImagesPicked(images, selectedImagesPositionList);
            }

            @Override
            public void dismiss() {
                callback.restartApp();
            }
        });
        // commitNow attaches the fragment before the method returns, so a later findFragmentById
        // on this container finds it at once.
        fragmentManager.beginTransaction().replace(containerId, picker).commitNow();
        currentPicker = picker;
    }

    /** Puts the host's selection back into the shown picker. */
    public static void updatePickerResults(FragmentManager fragmentManager, int containerId, ArrayList<Point> positions,
                                           ArrayList<String> paths) throws PickerException {
        Fragment fragment = fragmentManager.findFragmentById(containerId);
        // A picker whose view is gone cannot show a selection, so it is treated like no picker at
        // all.
        if (!(fragment instanceof PickerFragment) || fragment.getView() == null) {
            throw new PickerException("no picker is shown in the container");
        }
        ((PickerFragment) fragment).restoreSelection(positions, paths);
    }

    public static void closePicker(FragmentManager fragmentManager, int containerId, Boolean isPickerVisible) {
        Fragment fragment = fragmentManager.findFragmentById(containerId);
        if (fragment != null) {
            // commitAllowingStateLoss lets the removal go through even after the host has saved
            // its state, where a plain commit would throw.
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        // Only removing the tracked picker clears the reference. Removing some other fragment from
        // the container leaves it set.
        if (fragment == currentPicker) {
            currentPicker = null;
        }
    }

    /** Marks a path in the picker that is on screen now. */
    public static void forwardPath(String path) {
        // A paused or stopped picker is skipped, so the path is not marked at all.
        if (currentPicker != null && currentPicker.isResumed()) {
            currentPicker.selectImageByPath(path);
        }
    }
}
