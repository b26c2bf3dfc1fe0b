/*
 * A ContentObserver that passes each change notice to one listener as a URI. Its callbacks run on
 * the given handler, or on a binder thread when the handler is null.
 */
package app.collage.picker.utils;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

/** Tells its listener when the media store's photos change. */
public class MediaContentObserver extends ContentObserver {
    private final OnMediaChangedListener listener;

    public MediaContentObserver(Handler handler, OnMediaChangedListener listener) {
        super(handler);
        this.listener = listener;
    }

    @Override
    public void onChange(boolean selfChange) {
        // The older callback without a URI is routed to the two-argument one using the images
        // collection URI.
        onChange(selfChange, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // A null URI is replaced by the images collection URI, so the listener always receives a
        // non-null value.
        listener.onMediaChanged(uri != null ? uri : MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    public interface OnMediaChangedListener {
        void onMediaChanged(Uri uri);
    }
}
