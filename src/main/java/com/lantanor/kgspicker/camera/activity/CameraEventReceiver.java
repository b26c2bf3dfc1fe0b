/*
 * Receives broadcasts and only logs each delivery; the intent's action and extras are not read.
 */
package com.lantanor.kgspicker.camera.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CameraEventReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
       Log.d(" CameraEventReceiver"," onReceive");
    }
}
