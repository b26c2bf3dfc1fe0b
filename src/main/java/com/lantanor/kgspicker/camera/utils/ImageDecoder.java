package com.lantanor.kgspicker.camera.utils;

import android.graphics.Bitmap;

import com.otaliastudios.cameraview.CameraUtils;

public final class ImageDecoder {
    private ImageDecoder() {
    }

    /** Decodes a JPEG off the main thread, at most maxWidth x maxHeight; the result comes back on the main thread. */
    public static void decode(byte[] jpeg, int maxWidth, int maxHeight, Callback callback) {
        CameraUtils.decodeBitmap(jpeg, maxWidth, maxHeight, callback::onDecoded);
    }

    public interface Callback {
        void onDecoded(Bitmap bitmap);
    }
}
