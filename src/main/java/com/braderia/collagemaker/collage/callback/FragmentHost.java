package com.braderia.collagemaker.collage.callback;

/** Implemented by an activity that hosts the editor's option fragments. */
public interface FragmentHost {
}
