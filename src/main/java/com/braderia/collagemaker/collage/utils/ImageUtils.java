package com.braderia.collagemaker.collage.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Size;

import java.io.IOException;
import java.io.InputStream;
import java.io.File;

public class ImageUtils {
    /** Where saved collages go (Pictures/PhotoCollage). */
    public static String savePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            "PhotoCollage").getAbsolutePath();
    public static String FOLDER_PATH = savePath;

    private static int lastWidth;
    private static int lastHeight;

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float dipToPx(Context context, int dip) {
        return dpToPx(context, dip);
    }

    /** How much larger than the screen view the saved collage is: its longer side becomes 2048 px. */
    public static float computeScale(int width, int height) {
        return 2048f / Math.max(1, Math.max(width, height));
    }

    public static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    /** The size of the frame laid out last. */
    public static void setLastSize(int width, int height) {
        lastWidth = width;
        lastHeight = height;
    }

    public static Size getScreenSize() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return new Size(metrics.widthPixels, metrics.heightPixels);
    }

    /** Decodes a drawable at the smallest power-of-two sample size that still covers the requested size. */
    public static Bitmap decodeSampledBitmap(Resources resources, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= reqWidth && options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(resources, resId, options);
    }

    /** A swatch of the drawable's colour, width x height. */
    public static Bitmap createColorBitmap(Resources resources, int resId, int width, int height) {
        Bitmap sample = decodeSampledBitmap(resources, resId, width, height);
        return Bitmap.createScaledBitmap(sample, width, height, true);
    }

    /** Reads a bitmap from the app's assets; null when it can't be read. */
    public static Bitmap loadBitmap(Context context, String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** Draws the overlay (the user's photo) at the bitmap's size and multiplies the bitmap (a filter texture) over it. */
    public static Bitmap blend(Bitmap overlay, Bitmap bitmap) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Rect bounds = new Rect(0, 0, result.getWidth(), result.getHeight());
        if (overlay != null) {
            canvas.drawBitmap(overlay, null, bounds, null);
        }
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        canvas.drawBitmap(bitmap, null, bounds, paint);
        return result;
    }
}
