package app.collage.picker.utils;

/** The picker's selection limit once a purchase is known. */
public final class PurchaseLimits {
    public static int selectionLimit = 9;

    private PurchaseLimits() {
    }
}
