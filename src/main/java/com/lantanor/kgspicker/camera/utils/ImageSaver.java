package com.lantanor.kgspicker.camera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.braderia.collagemaker.collage.utils.BitmapLoader2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageSaver {
    private ImageSaver() {
    }

    /**
     * Writes the photo as a JPEG into the shared Pictures/PhotoCollage folder and has the media
     * scanner add it to the gallery. Returns the file's path, or null when it can't be written.
     */
    public static String save(Bitmap bitmap, Context context) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PhotoCollage");
        File photo = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            Log.e("ImageSaver", "save failed", e);
            return null;
        }
        BitmapLoader2.scanFile(photo.getAbsolutePath(), context);
        return photo.getAbsolutePath();
    }
}
