/*
 * A process-wide singleton map from drawable names to resource ids. It lets ImageLoader resolve
 * each name through getIdentifier only once.
 */
package com.braderia.collagemaker.collage.filteredbitmapgenerator;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class ResourceIdCache {

    private static ResourceIdCache instance = new ResourceIdCache();
    private Map<String, Bitmap> bitmaps = new HashMap<>();
    private Map<String, Integer> resourceIds = new HashMap<>();

    public static ResourceIdCache getInstance() {
        return instance;
    }

    private ResourceIdCache() {

    }

    /**
     * Returns null for a name that was never stored. Callers use this to tell "not looked up yet"
     * apart from a stored id such as 0.
     */
    public Integer getResourceId(String key) {
        return resourceIds.get(key);
    }

    public void putResourceId(String key, Integer value) {
        resourceIds.put(key, value);
    }
}
