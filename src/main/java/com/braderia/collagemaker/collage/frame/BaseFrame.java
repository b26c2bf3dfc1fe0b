/*
 * Abstract FrameCallbackBase base holding a private enabled flag that starts false and is read
 * through isEnabled.
 */
package com.braderia.collagemaker.collage.frame;

import com.braderia.collagemaker.collage.callback.FrameCallbackBase;

public abstract class BaseFrame implements FrameCallbackBase {
    private boolean enabled = false;

    public boolean isEnabled() {
        return this.enabled;
    }
}
