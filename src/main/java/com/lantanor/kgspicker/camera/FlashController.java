package com.lantanor.kgspicker.camera;

/** Holds the camera screen's flash mode. */
public class FlashController {
    public enum FlashMode {
        FLASH_OFF, FLASH_AUTO, FLASH_ON
    }

    private FlashMode flashMode = FlashMode.FLASH_OFF;

    public FlashMode getFlashMode() {
        return flashMode;
    }

    /** Moves to the next mode, in the order above and back to the first, and returns it. */
    public FlashMode nextFlashMode() {
        flashMode = FlashMode.values()[(flashMode.ordinal() + 1) % FlashMode.values().length];
        return flashMode;
    }
}
