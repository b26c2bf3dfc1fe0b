package app.collage.picker.core;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The picker's one selection store: the selected paths in pick order, each path's badge number
 * (from 1) and the grid points where it was seen.
 */
public final class PickerState {
    public static final SelectionStore instance = new SelectionStore();
    public static final ArrayList<String> selectedPaths = instance.getSelectedPaths();

    private PickerState() {
    }

    public static HashMap<String, Integer> selectionIndex() {
        return instance.getSelectedImagesMap();
    }

    public static void clearSelection() {
        instance.selectedPaths.clear();
        instance.selectedImagesMap.clear();
        instance.selectedPointsMap.clear();
    }

    /** Appends the path; a path not numbered yet gets the next number. */
    public static void addPath(String path) {
        selectedPaths.add(path);
        if (!selectionIndex().containsKey(path)) {
            selectionIndex().put(path, selectionIndex().size() + 1);
        }
    }

    public static void setAll(ArrayList<String> paths) {
        selectedPaths.clear();
        selectedPaths.addAll(paths);
    }

    public static final class SelectionStore {
        private final HashMap<String, Integer> selectedImagesMap = new HashMap<>();
        private final ArrayList<String> selectedPaths = new ArrayList<>();
        private final HashMap<String, ArrayList<Point>> selectedPointsMap = new HashMap<>();

        public HashMap<String, Integer> getSelectedImagesMap() {
            return selectedImagesMap;
        }

        public ArrayList<String> getSelectedPaths() {
            return selectedPaths;
        }

        public HashMap<String, ArrayList<Point>> getSelectedPointsMap() {
            return selectedPointsMap;
        }
    }
}
