/*
 * Base class for filter fragments: it keeps the attached activity and its FragmentHost role for
 * subclasses, shows the support action bar on each resume, and tracks a stopped flag between
 * onStart and onStop.
 */
package com.braderia.collagemaker.collage.filters;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.braderia.collagemaker.collage.callback.FragmentHost;

public abstract class BaseFilterFragment extends Fragment {
    protected AppCompatActivity activity;
    protected FragmentHost host;
    protected boolean stopped = false;

    private String getLogTag() {
        return isInvalidTag(getTag()) ? getClass().getName() : getTag();
    }

    /**
     * The literal text "null" counts as a missing tag, just like null or an empty string, so the
     * log tag falls back to the class name.
     */
    boolean isInvalidTag(String tag) {
        return (tag == null) || tag.isEmpty() || tag.equals("null");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The same context is cast twice, so the host must both extend AppCompatActivity and
        // implement FragmentHost, or attaching throws ClassCastException.
        activity = (AppCompatActivity) context;
        host = (FragmentHost) context;

        Log.d(getLogTag(), "onAttach to: " + activity.toString());
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
    }
}
