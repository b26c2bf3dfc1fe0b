package com.braderia.collagemaker.collage.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

public class BitmapLoader2 {
    /** Adds a saved file to the media store, so the gallery shows it. */
    public static void scanFile(String path, Context context) {
        MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{"image/jpeg"}, null);
    }
}
