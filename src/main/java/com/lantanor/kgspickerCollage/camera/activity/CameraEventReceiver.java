package com.lantanor.kgspickerCollage.camera.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CameraEventReceiver extends BroadcastReceiver {
    public CameraEventReceiver() {
    }

    /**
     * Only logs that a broadcast arrived; the intent's action and extras are never read.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // This method is called when the BroadcastReceiver is receiving an Intent broadcast.
        Log.d(" CameraEventReceiver"," onReceive");
    }
}
