/*
 * Fills a shared list on first use with 21 asset paths, background/pattern_0.jpg through
 * background/pattern_20.jpg, and hands out entries by position.
 */
package com.braderia.collagemaker.collage.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PatternLibrary {
    private static int firstIndex = 0;
    private static int lastIndex = 20;

    static List<String> patternPaths = new ArrayList<>();

    /**
     * Works only after getPatterns has filled the list; before that, every position throws.
     */
    public static String getPattern(int pos) {
        return patternPaths.get(pos);
    }

    /**
     * context is unused; the first call fills the list and later calls return the same list.
     */
    public static List<String> getPatterns(Context context) {
        if (patternPaths.size() > 0) return patternPaths;
        for (int i = firstIndex; i <= lastIndex; i++) {
            String pattern = "background/pattern_" + i + ".jpg";
            patternPaths.add(pattern);
        }
        return patternPaths;
    }
}
