/*
 * A fragment that inflates the camera preview layout and shows one bitmap in its image view.
 * newInstance only sets the bitmap on the new instance, and setImagePath stores the saved file's
 * path alongside it.
 */
package com.lantanor.kgspicker.camera.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lantanor.kgspicker.R;

/** Shows a photo just taken over the camera; Back returns to the camera. */
public class PreviewFragment extends Fragment {
    private Bitmap bitmap;
    private String imagePath;

    public static PreviewFragment newInstance(String title, Bitmap bitmap, int cameraFacing, PreviewFragmentListener listener) {
        PreviewFragment fragment = new PreviewFragment();
        // Held in a field rather than in the arguments Bundle, so only this instance has it; a
        // copy recreated from saved state shows an empty image.
        fragment.bitmap = bitmap;
        return fragment;
    }

    /** Where the photo was saved; null when saving failed. */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.camera_preview_fragment, container, false);
        ((ImageView) view.findViewById(R.id.preview_image)).setImageBitmap(bitmap);
        return view;
    }

    public interface PreviewFragmentListener {
    }
}
