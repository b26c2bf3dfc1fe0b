package com.braderia.collagemaker.collage.config;

/**
 * Both methods are empty, so callers may log freely and nothing is output.
 */
public class DebugLog {

    // Intentionally empty: logging does nothing.
    public static void logWarning(String tag, String text) {
    }

    // Intentionally empty: logging does nothing.
    public static void logInfo(String tag, String text) {
    }

    // Intentionally empty: logging does nothing.
    public static void log(String text) {
    }

}
