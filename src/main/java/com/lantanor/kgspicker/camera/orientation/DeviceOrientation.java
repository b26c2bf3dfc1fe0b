package com.lantanor.kgspicker.camera.orientation;

/** How the device is held, from the accelerometer. */
public enum DeviceOrientation {
    PotraitUp, PotraitDown, LandscapeUp, LandscapeDown, Flat
}
