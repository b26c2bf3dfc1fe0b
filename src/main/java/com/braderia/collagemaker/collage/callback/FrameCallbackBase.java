package com.braderia.collagemaker.collage.callback;

/** Common type of the frame classes. */
public interface FrameCallbackBase {
}
