package app.collage.picker.core;

/** True only when the user owns a purchase; it lifts the free selection limit. */
public final class Premium {
    public static boolean unlocked = false;

    private Premium() {
    }
}
