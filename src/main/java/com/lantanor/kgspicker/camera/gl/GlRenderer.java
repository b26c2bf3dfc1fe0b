package com.lantanor.kgspicker.camera.gl;

/** Draws camera preview frames with GL. */
public interface GlRenderer {
    void requestRender();
}
