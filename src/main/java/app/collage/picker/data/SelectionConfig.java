/*
 * A mutable global switch for allowing more than one selected photo, on by default.
 */
package app.collage.picker.data;

public final class SelectionConfig {
    public static boolean ALLOW_MULTIPLE = true;

    private SelectionConfig() {
    }
}
