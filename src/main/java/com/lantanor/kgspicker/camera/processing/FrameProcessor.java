package com.lantanor.kgspicker.camera.processing;

/** Works on raw camera preview frames. */
public interface FrameProcessor {
    void process(byte[] frame);
}
