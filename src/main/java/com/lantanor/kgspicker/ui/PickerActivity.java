/*
 * Applies the picker theme, then checks permissions. If PermissionChecker approves, it takes the
 * currently selected image from the shared SelectionManager and passes its fields to
 * PickerRenderers.imageLoader; without permissions it finishes. In onDestroy, the EventBus default
 * instance is called with this activity.
 */
package com.lantanor.kgspicker.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lantanor.selection.SelectionManager;
import com.lantanor.kgspicker.PermissionChecker;
import com.lantanor.kgspicker.R;
import com.lantanor.kgspicker.model.ImageItem;

import org.greenrobot.eventbus.EventBus;

public final class PickerActivity extends AppCompatActivity {

    private boolean isActive = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the theme applies to every view created from then on.
        setTheme(R.style.PickerTheme);
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            finish();
        }
        setContentView(R.layout.activity_picker);

        if (PermissionChecker.hasPermissions(this)) {
            ImageItem itemm = SelectionManager.Companion
                    .getInstance().getSelectedImage();

            // isActive is never changed from true in this class and is passed after the path,
            // name, date, size, id and MIME type.
            PickerRenderers.imageLoader.load(itemm.getPath(),itemm.getName(),
                    itemm.getDate(),itemm.getSize(),itemm.getId(), itemm.getMimeType(),
                    isActive);

        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().b(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
    }
}
