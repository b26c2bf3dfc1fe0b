package app.collage.picker;

/** Limits of the picker shown last. */
public final class AppConfig {
    public static int MAX_PHOTOS = 9;
    public static int MIN_PHOTOS = 1;

    private AppConfig() {
    }
}
