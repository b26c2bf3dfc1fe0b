package com.lantanor.kgspicker.camera.listener;

/** Capture progress: shutter, busy state and a captured RGBA frame. */
public interface CaptureListener {
    void onShutter();

    void onBusyStateChanged(boolean isBusy);

    void onFrameCaptured(byte[] frame, int height, int width);
}
