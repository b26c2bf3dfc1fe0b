/*
 * Storage and layout helpers: checks external storage, measures its free bytes, formats byte
 * counts, converts dp to pixels, looks up drawables by name and tests for a 10 MB free-space
 * threshold.
 */
package com.braderia.collagemaker.collage.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;

public class StorageUtils {

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static String formatSize(long size) {
        String suffix = null;

        // Integer division by 1024 happens at most twice, so 5,000,000 bytes becomes 4882 KB, then
        // 4 MB, shown as "4MB".
        if (size >= 1024) {
            suffix = "KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = "MB";
                size /= 1024;
            }
        }

        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));
        // A comma goes in every three digits from the right, so 5,242,880,000 bytes becomes 5000
        // MB and is shown as "5,000MB".
        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }

        if (suffix != null) {
            resultBuffer.append(suffix);
        }
        return resultBuffer.toString();
    }

    public static long getAvailableSpace() {
        long availableSpace = 0;
        if (isExternalStorageMounted()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            // Free space is available blocks times block size, and stays 0 when storage is not
            // mounted.
            availableSpace = stat.getAvailableBlocksLong()
                    * blockSize;

        }
        return availableSpace;
    }


// LAYOUT UTILS

    public static int dpToPixels(int dp, Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds the result: at density 2.75, 10 dp gives 27.5 + 0.5
        // = 28.
        return (int) (dp * scale + 0.5f);
    }

    public static int getDrawableId(String drawableName, Context context) {
        // Returns 0 when this package has no drawable with that name.
        return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    }


    public static boolean hasEnoughSpace(Context context) {
        long spaceCheck = getAvailableSpace();
        Log.d("space: ",formatSize(spaceCheck)+" "+formatSize(2048 * 5 * 1024));
        // The threshold is 2048*5*1024 = 10,485,760 bytes (10 MB), computed in int and widened to
        // long for the comparison.
        return spaceCheck > 2048 * 5 * 1024;
    }

}
