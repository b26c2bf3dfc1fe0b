package com.braderia.collagemaker.collage.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.braderia.collagemaker.collage.CollageApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Bitmaps kept as files in the app's cache folder. */
public class BitmapCache {

    /** The device-info image mailed to support; the FileProvider shares the cache folder. */
    public static String getSupportFilePath() {
        return new File(CollageApplication.Companion.getAppContext().getCacheDir(), "support_device_info.jpg").getAbsolutePath();
    }

    public static boolean saveBitmap(Context context, Bitmap bitmap, String key) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), key))) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }
}
