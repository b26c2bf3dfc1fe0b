/*
 * Queries the external images collection for file paths ordered by date added, descending. It
 * returns them as a list plus a map from each path to its list position. Null and repeated paths
 * are skipped, so each path appears once and the map's values run from 0 to size minus 1.
 */
package app.collage.picker.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Lists the device's photos from the media store, newest first. */
public final class MediaScanner {
    private MediaScanner() {
    }

    public static ScanResult scan(Context context) {
        ArrayList<String> paths = new ArrayList<>();
        HashMap<String, Integer> indexes = new HashMap<>();
        String[] projection = {MediaStore.Images.Media.DATA};
        // try-with-resources closes the cursor even if reading throws. A null cursor is allowed
        // here: its close is skipped, and the loop test stops at once.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Example: rows a, null, b, a give paths [a, b] and indexes {a=0, b=1}. The
                // repeated a keeps its first, newer position.
                if (path != null && !indexes.containsKey(path)) {
                    indexes.put(path, paths.size());
                    paths.add(path);
                }
            }
        }
        return new ScanResult(paths, indexes);
    }

    public static final class ScanResult {
        private final List<String> imagePaths;
        private final HashMap<String, Integer> imageIndexMap;

        ScanResult(List<String> imagePaths, HashMap<String, Integer> imageIndexMap) {
            this.imagePaths = imagePaths;
            this.imageIndexMap = imageIndexMap;
        }

        public List<String> getImagePaths() {
            return imagePaths;
        }

        /** A path's position among all photos. */
        public HashMap<String, Integer> getImageIndexMap() {
            return imageIndexMap;
        }
    }
}
