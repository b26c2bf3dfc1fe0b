package com.braderia.collagemaker.collage.filteredbitmapgenerator;

import android.graphics.Bitmap;
import android.util.LruCache;

/** Bitmaps by key, at most an eighth of the app's memory; safe to use from several threads. */
class MemoryBitmapCache {
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    Bitmap get(String key) {
        return cache.get(key);
    }

    void put(String key, Bitmap bitmap) {
        if (bitmap != null) {
            cache.put(key, bitmap);
        }
    }

    void clear() {
        cache.evictAll();
    }
}
