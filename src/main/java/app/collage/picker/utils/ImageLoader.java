/*
 * One shared loader hands each thumbnail request to Glide, centre-cropped into the target view. It
 * wraps the caller's optional listener so each failed path is recorded before the caller hears of
 * it. The getter returns the live map, not a copy.
 */
package app.collage.picker.utils;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Loads picker thumbnails and remembers the paths that failed to decode. */
public final class ImageLoader {
    public static final ImageLoader instance = new ImageLoader();

    /**
     * Entries are only added here, never removed, so a file that later loads fine stays marked.
     */
    private final Map<String, Boolean> corruptedImages = new ConcurrentHashMap<>();

    private ImageLoader() {
    }

    public Map<String, Boolean> getCorruptedImages() {
        return corruptedImages;
    }

    public void load(String path, ImageView target, @Nullable RequestListener<Drawable> listener) {
        Glide.with(target).load(new File(path)).centerCrop().listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> glideTarget, boolean isFirstResource) {
                // The failure is recorded whether or not the caller gave a listener.
                corruptedImages.put(path, true);
                // Returning false with no listener lets Glide run its default failure handling on
                // the target. With a listener, that listener's return value decides.
                return listener != null && listener.onLoadFailed(e, model, glideTarget, isFirstResource);
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> glideTarget, DataSource dataSource, boolean isFirstResource) {
                // Returning false with no listener lets Glide set the drawable on the view itself.
                return listener != null && listener.onResourceReady(resource, model, glideTarget, dataSource, isFirstResource);
            }
        }).into(target);
    }
}
