/*
 * Plays video from a MediaPlayer into the view's SurfaceTexture, so playback can only run while
 * that texture exists. play() records a request, and start() creates the player only once a
 * Surface wraps the texture, either at once or from onSurfaceTextureAvailable. Each start releases
 * any earlier player first, and destroying the texture releases both the player and the surface
 * and clears the request.
 */
package com.braderia.collagemaker.collage.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/** Plays a video on a TextureView, so it can sit under other views and be clipped. */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    private MediaPlayer mediaPlayer;
    private Context context;
    private Uri source;
    private boolean looping;
    private boolean playRequested;
    private Surface surface;
    private MediaPlayerListener listener;

    public TextureVideoView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setDataSource(Context context, Uri uri) {
        this.context = context;
        this.source = uri;
    }

    /**
     * Applies to the current player and, through the field, to every player that start() creates
     * later.
     */
    public void setLooping(boolean looping) {
        this.looping = looping;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    public void setListener(MediaPlayerListener listener) {
        this.listener = listener;
    }

    /** Starts as soon as the view's surface exists. */
    public void play() {
        // The flag outlives a missing surface, so a play() made before layout still starts once
        // the texture appears.
        playRequested = true;
        if (surface != null) {
            start();
        }
    }

    public void stop() {
        playRequested = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * stop() clears playRequested, so it is set again after the old player is released;
     * prepareAsync keeps this call from blocking, and playback begins in the prepared callback.
     */
    private void start() {
        stop();
        playRequested = true;
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(context, source);
        } catch (IOException e) {
            Log.e("TextureVideoView", "can't play " + source, e);
            return;
        }
        mediaPlayer.setSurface(surface);
        mediaPlayer.setLooping(looping);
        mediaPlayer.setOnPreparedListener(mp -> {
            mp.start();
            if (listener != null) {
                listener.onVideoPrepared();
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            if (listener != null) {
                listener.onVideoEnd();
            }
        });
        mediaPlayer.prepareAsync();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (playRequested) {
            start();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // The player is released before the Surface it draws into. Because stop() clears
        // playRequested, a texture recreated later does not resume playback until play() is called
        // again. Returning true tells the view to release the SurfaceTexture itself.
        stop();
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    public interface MediaPlayerListener {
        void onVideoPrepared();

        void onVideoEnd();
    }
}
