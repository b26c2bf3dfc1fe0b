/*
 * Binds the six TextView fields of a DeviceInfoView to views found by id under a source view, and
 * clears them again on unbind. findRequiredViewAsType throws if an id is missing or the view is
 * not a TextView, and its message names the quoted field.
 */
package com.braderia.collagemaker.collage.deviceinfo;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.kitegames.collagemaker.R;

public class DeviceInfoView_ViewBinding implements Unbinder {
    private DeviceInfoView target;

    /**
     * Must run on the UI thread. The ids are searched under source, which need not be the target
     * view itself.
     */
    @UiThread
    public DeviceInfoView_ViewBinding(DeviceInfoView target, View source) {
        this.target = target;
        target.appVersionTextView = Utils.findRequiredViewAsType(source, R.id.text_app_version, "field 'appVersionTextView'", TextView.class);
        target.deviceNameTextView = Utils.findRequiredViewAsType(source, R.id.text_device_name, "field 'deviceNameTextView'", TextView.class);
        target.osVersionTextView = Utils.findRequiredViewAsType(source, R.id.text_os_version, "field 'osVersionTextView'", TextView.class);
        target.languageTextView = Utils.findRequiredViewAsType(source, R.id.text_language, "field 'languageTextView'", TextView.class);
        target.countryTextView = Utils.findRequiredViewAsType(source, R.id.text_country, "field 'countryTextView'", TextView.class);
        target.purchaseTextView = Utils.findRequiredViewAsType(source, R.id.text_purchase, "field 'purchaseTextView'", TextView.class);
    }

    /**
     * Can be called only once: the second call finds target null and throws. Setting the fields to
     * null means the target no longer holds the views.
     */
    @Override
    public void unbind() {
        DeviceInfoView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.appVersionTextView = null;
        target.deviceNameTextView = null;
        target.osVersionTextView = null;
        target.languageTextView = null;
        target.countryTextView = null;
        target.purchaseTextView = null;
    }
}
