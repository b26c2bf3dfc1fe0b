/*
 * Builds the picker's album lists from photo paths. Each path's parent folder name becomes a key,
 * and a combined list of every item is added under a fixed key.
 */
package app.collage.picker.utils;

import com.lantanor.kgspickerCollage.ui.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Groups photo paths into albums by folder name. */
public final class ImageBucketLoader {
    public static final String ALL_PHOTOS = "All Photos";

    private ImageBucketLoader() {
    }

    /** Albums in first-seen order, with "All Photos" (every path) as the last key. */
    public static Map<String, List<ImageItem>> load(List<String> paths) {
        Map<String, List<ImageItem>> buckets = new LinkedHashMap<>();
        ArrayList<ImageItem> all = new ArrayList<>();
        for (String path : paths) {
            File folder = new File(path).getParentFile();
            // A path with no parent folder is grouped under an empty name.
            String name = folder == null ? "" : folder.getName();
            // One ImageItem object is shared by its folder list and the combined list.
            ImageItem item = new ImageItem(path);
            if (!buckets.containsKey(name)) {
                buckets.put(name, new ArrayList<>());
            }
            buckets.get(name).add(item);
            all.add(item);
        }
        // Removing before putting moves the combined key to the end of the insertion order. It
        // also drops a real folder with that same name, whose items still appear in the combined
        // list.
        buckets.remove(ALL_PHOTOS);
        buckets.put(ALL_PHOTOS, all);
        return buckets;
    }
}
