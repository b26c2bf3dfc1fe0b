/*
 * Activity that opens the picker. It sets the dialog theme and finishes when recreated from saved
 * state or when storage permission is missing. Otherwise it reads the picker settings from the
 * callback in PickerHolder and passes them to PickerFragment's companion create method. It
 * unregisters itself from the default EventBus when destroyed.
 */
package com.lantanor.kgspickerCollage.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.collage.common.state.PickerHolder;
import app.collage.picker.DialogThemeIds;
import app.collage.picker.LayoutIds;
import app.collage.picker.PermissionHelper;
import app.collage.picker.model.ImagePickerCallback;

import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.Nullable;

public final class PickerActivity extends AppCompatActivity {

    /**
     * Passed as the last argument to PickerFragment's create.
     */
    private boolean showAds = true;


    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so the window is created with this theme.
        setTheme(DialogThemeIds.pickerDialogTheme);
        super.onCreate(savedInstanceState);
        // A restored instance is finished, and the rest of onCreate is skipped.
        if (savedInstanceState != null) {
            finish();
            return;
        }

        setContentView(LayoutIds.pickerLayout);
        if (PermissionHelper.hasStoragePermission(this)) {

            PickerHolder holder = PickerHolder.getInstance();
            ImagePickerCallback callback = holder.getCallback();
            PickerFragment.Companion companion = PickerFragment.companion;

            // A callback must already be registered in PickerHolder; checkNotNull throws
            // otherwise.
            Intrinsics.checkNotNull(callback);
            companion.create(callback.getSelectionLimit(),
                    callback.getMinCount(),
                    callback.isAllowMultiple(),
                    callback.getCurrentPosition(),
                    callback.isAutoSelect(),
                    callback.isCameraEnabled(),
                    showAds
            );
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
