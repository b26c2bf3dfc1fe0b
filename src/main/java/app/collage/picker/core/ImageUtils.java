/*
 * One shared instance checks whether a path decodes as an image, reading only the header and never
 * allocating pixels.
 */
package app.collage.picker.core;

import android.graphics.BitmapFactory;

public final class ImageUtils {
    public static final ImageUtils instance = new ImageUtils();

    private ImageUtils() {
    }

    /** True when the file decodes as an image. */
    public boolean isValid(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // An unreadable or undecodable file leaves outWidth and outHeight at -1, so the check
        // fails.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }
}
