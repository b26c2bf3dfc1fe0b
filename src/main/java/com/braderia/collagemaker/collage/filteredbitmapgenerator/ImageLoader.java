/*
 * Loads filter preview images into ImageViews away from the main thread. displayImage records
 * which key each view wants, then sets a blended bitmap from memory if one is cached. Otherwise it
 * queues a BitmapLoadTask on a thread pool. The task decodes the drawable named by the key, blends
 * it with the overlay, caches the result and posts a BitmapDisplayTask to the main looper. Tasks
 * check the view's current key before and after the work and drop results for a view that has been
 * bound to a new key. init must run before displayImage or decodeBitmap, because it sets the
 * context and the executor.
 */
package com.braderia.collagemaker.collage.filteredbitmapgenerator;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.braderia.collagemaker.collage.utils.ImageUtils;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    private static final String TAG = "ImageLoader";

    private static ImageLoader instance = new ImageLoader();

    /**
     * Holds two kinds of entries: the plain decoded drawable under its own key, and the blended
     * result under the suffixed key.
     */
    private MemoryBitmapCache memoryCache = new MemoryBitmapCache();
    private ExecutorService executor;
    /**
     * Shared by every request. Tasks read it when they run, so each blend uses whatever overlay
     * the most recent displayImage call set.
     */
    private Bitmap overlay;
    /**
     * Random by default. Blended entries cached under an earlier suffix are not found once
     * setCacheSuffix sets a new one. For example, key "f1" with suffix "abc" is stored as
     * "f1_abc".
     */
    private String cacheSuffix = UUID.randomUUID().toString();
    /**
     * Weak keys let views be garbage-collected without being removed here. The synchronized
     * wrapper is needed because pool threads read the map in isStale while the main thread writes
     * to it.
     */
    private Map<ImageView, String> viewKeys = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private Handler handler = new Handler(Looper.getMainLooper());
    private Context context;

    private ImageLoader() {

    }

    /**
     * Passes the overlay as the first argument to ImageUtils.blend and the base bitmap as the
     * second.
     */
    private Bitmap blend(final Bitmap bitmap, final Bitmap overlay) {
        return ImageUtils.blend(overlay, bitmap);
    }

    @NonNull
    private String suffixedKey(String key) {
        return key + "_" + cacheSuffix;
    }

    /**
     * Decodes the unblended drawable for a key, downsampled to the screen size. It caches the
     * result under the plain key so that later blends with a different overlay can reuse it.
     */
    public Bitmap decodeBitmap(String key) {
        Bitmap bitmap = memoryCache.get(key);

        if (bitmap == null) {
            int resourceId = getResourceId(key);
            Size targetSize = getTargetSize();
            Resources resources = context.getResources();

            bitmap = ImageUtils.decodeSampledBitmap(resources, resourceId, targetSize.getWidth(), targetSize.getHeight());

            memoryCache.put(key, bitmap);
        }

        return bitmap;
    }

    private Size getTargetSize() {
        Size displaySize = ImageUtils.getScreenSize();
        return new Size(displaySize.getWidth(), displaySize.getHeight());
    }

    private int getResourceId(String key) {
        Integer id = ResourceIdCache.getInstance().getResourceId(key);
        if (id == null) {
            // getIdentifier returns 0 for a missing drawable. That 0 is cached too, so the lookup
            // is not repeated.
            id = context.getResources().getIdentifier(key, "drawable", context.getPackageName());
            ResourceIdCache.getInstance().putResourceId(key, id);
        }

        return id;
    }

    // True when the view has since been bound to another key
    private boolean isStale(ImageRequest request) {
        ImageView view = request.view;
        String currentKey = viewKeys.get(view);
        return !request.key.equals(currentKey);
    }

    public static ImageLoader getInstance() {
        return instance;
    }

    public void clearCache() {
        memoryCache.clear();
    }

    public void init(Context context) {
        this.context = context;
        // Ten worker threads decode and blend in parallel.
        executor = Executors.newFixedThreadPool(10);
    }

    public void setCacheSuffix(String cacheSuffix) {
        this.cacheSuffix = cacheSuffix;
    }

    public void displayImage(String key, Bitmap overlay, ImageView imageView) {
        this.overlay = overlay;

        viewKeys.put(imageView, key);

        Log.d(TAG, "imageviews map size: " + viewKeys.size());

        String cacheKey = suffixedKey(key);

        Bitmap cachedBitmap = memoryCache.get(cacheKey);

        if (cachedBitmap != null) {
            Log.d(TAG, "setting bitmap from memory cache");
            imageView.setImageBitmap(cachedBitmap);
        }
        else {
            // Clears the old image first so that a recycled view does not show its previous bitmap
            // while the load runs.
            imageView.setImageBitmap(null);
            submitLoad(key, imageView);
        }

    }

    private void submitLoad(String key, ImageView view) {
        ImageRequest request = new ImageRequest(key, view);
        executor.submit(new BitmapLoadTask(request, this, context));
    }

    public void shutdown() {
        if (executor != null) {
            Log.d("Filterbitmapgenerate", "executorService ->>>" );
            executor.shutdown();
        }
    }

    private class ImageRequest {
        private String key;
        private ImageView view;

        private ImageRequest(String key, ImageView view) {
            this.key = key;
            this.view = view;
        }
    }

    private static class BitmapLoadTask implements Runnable {
        private ImageRequest request;
        private WeakReference<ImageLoader> loaderRef;
        private Context context;

        private BitmapLoadTask(ImageRequest request, ImageLoader loader, Context context) {
            this.request = request;
            this.loaderRef = new WeakReference<ImageLoader>(loader);

            this.context = context;
        }

        @Override
        public void run() {
            ImageLoader loader = loaderRef.get();
            // This check runs before decoding, so no work is done when the view was rebound while
            // the task waited in the queue.
            if (loader.isStale(request)) {
                Log.i(TAG, "aborting for: " + request.key);
                return;
            }

            Bitmap bitmap = loader.decodeBitmap(request.key);
            bitmap = loader.blend(bitmap, loader.overlay);
            String key = loader.suffixedKey(request.key);
            // The result is cached even when it is then dropped as stale, so a later displayImage
            // call for the same key finds it.
            loader.memoryCache.put(key, bitmap);

            if (loader.isStale(request)) {
                Log.i(TAG, "aborting for: " + request.key);
                return;
            }

            BitmapDisplayTask task = new BitmapDisplayTask(bitmap, request);
            // Posted to the main looper because ImageViews may only be changed on the UI thread.
            loader.handler.post(task);
        }
    }

    private static class BitmapDisplayTask implements Runnable {
        private Bitmap bitmap;
        private ImageRequest request;

        BitmapDisplayTask(Bitmap bitmap, ImageRequest request) {
            this.bitmap = bitmap;
            this.request = request;
        }

        @Override
        public void run() {
            request.view.setImageBitmap(bitmap);
        }
    }
}
