/*
 * Base fragment that keeps its host as an AppCompatActivity and as a BackListener, both taken in
 * onAttach. It tracks whether the fragment is stopped and shows the action bar on resume.
 * Subclasses override handleBack to consume a back press; by default nothing is consumed.
 */
package com.braderia.collagemaker.collage.drawer;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    protected BackListener backListener;
    protected AppCompatActivity activity;

    /**
     * If the fragment is stopped or not, like received onStop() event or not.
     */
    protected boolean stopped = false;

    /**
     * Returns true when the back press was handled; false means it was not.
     */
    public boolean handleBack() {
        return false;
    }

    private String getLogTag() {
        if (isEmptyTag(getTag())) {
            return this.getClass().getName();
        } else {
            return getTag();
        }
    }

    /**
     * A tag counts as empty when it is null, "", or the literal text "null". In that case logging
     * uses the class name instead.
     */
    boolean isEmptyTag(String tag) {
        if (tag == null)
            return true;
        if (tag.isEmpty())
            return true;
        if (tag.equals("null"))
            return true;
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be both an AppCompatActivity and a BackListener, or these casts throw
        // ClassCastException on attach.
        activity = (AppCompatActivity) context;
        backListener = (BackListener) context;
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
