package com.braderia.collagemaker.collage.utils;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The current selection in memory, shared by the start screen and the editor: the picked paths,
 * their picker points (tab, index) and the decoded photos (an original and a filter copy per path).
 */
public class AppPreferences {
    private static final AppPreferences instance = new AppPreferences();

    /** Set when the editor replaced a photo, so the start screen refreshes its picker once. */
    public static boolean isRepFromReplace = false;

    private final ArrayList<String> imagePaths = new ArrayList<>();
    private final ArrayList<Point> imagePositions = new ArrayList<>();
    private final Map<String, Bitmap> bitmaps = new HashMap<>();
    private final Map<String, Bitmap> filterBitmaps = new HashMap<>();
    private boolean selectionLocked;
    private boolean returnedHome;

    public static AppPreferences getInstance() {
        return instance;
    }

    public synchronized void clearSelection() {
        imagePaths.clear();
        imagePositions.clear();
    }

    public void setSelectionLocked(boolean selectionLocked) {
        this.selectionLocked = selectionLocked;
    }

    /** The live list: changes to it change the selection. */
    public ArrayList<String> getImagePaths() {
        return imagePaths;
    }

    public ArrayList<String> getPaths() {
        return imagePaths;
    }

    /** Keeps the live list, with the given contents. */
    private static <T> void replaceContents(ArrayList<T> live, ArrayList<T> contents) {
        if (contents != live) {
            live.clear();
            live.addAll(contents);
        }
    }

    public synchronized void setImagePaths(ArrayList<String> paths) {
        replaceContents(imagePaths, paths);
    }

    /** The first picked path, or null. */
    public String getImagePath() {
        return imagePaths.isEmpty() ? null : imagePaths.get(0);
    }

    /** Forgets the decoded photos of a path that no frame shows any more. */
    public synchronized void removeImagePath(String path) {
        bitmaps.remove(path);
        filterBitmaps.remove(path);
    }

    /** The live list of picker points, index for index with the paths. */
    public ArrayList<Point> getImagePositions() {
        return imagePositions;
    }

    public ArrayList<Point> getPoints() {
        return imagePositions;
    }

    public synchronized void setImagePositions(ArrayList<Point> positions) {
        replaceContents(imagePositions, positions);
    }

    public void setPoints(ArrayList<Point> points) {
        setImagePositions(points);
    }

    public boolean isEmpty() {
        return imagePaths.isEmpty();
    }

    public void setReturnedHome(boolean returnedHome) {
        this.returnedHome = returnedHome;
    }

    public synchronized int getImageCount() {
        return bitmaps.size();
    }

    /** Keeps only the photos of the given paths. */
    public synchronized void trimCache(ArrayList<String> keep) {
        for (Iterator<String> it = bitmaps.keySet().iterator(); it.hasNext(); ) {
            String path = it.next();
            if (!keep.contains(path)) {
                it.remove();
                filterBitmaps.remove(path);
            }
        }
    }

    public synchronized boolean hasBitmap(String path) {
        return bitmaps.containsKey(path);
    }

    /** The photo's own copy for filters. */
    public synchronized Bitmap getFilterBitmap(String path) {
        return filterBitmaps.get(path);
    }

    public synchronized void putBitmap(String path, Bitmap bitmap) {
        bitmaps.put(path, bitmap);
    }

    public synchronized void putFilterBitmap(String path, Bitmap bitmap) {
        filterBitmaps.put(path, bitmap);
    }
}
