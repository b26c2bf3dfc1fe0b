/*
 * Lets any thread queue a Runnable on the main thread through one shared Handler bound to the main
 * Looper.
 */
package com.lantanor.kgspicker.camera.utils;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadRunner {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private MainThreadRunner() {
    }

    public static void post(Runnable action) {
        MAIN.post(action);
    }
}
