package app.collage.picker.cache.selection;

import android.graphics.Point;

import java.util.ArrayList;

/** The grid points of the current selection (tab, index in that tab). */
public final class SelectionCache {
    public static ArrayList<Point> points = new ArrayList<>();

    private SelectionCache() {
    }
}
