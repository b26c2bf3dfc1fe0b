package com.braderia.collagemaker.collage.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.braderia.collagemaker.collage.CollageApplication;

/** Flags kept between screens: whether the filter bitmap is cached, and the review prompt's state. */
public class FilterState {
    /** The review is asked for at this saved collage, and only once. */
    private static final int PROMPT_AT_SAVE = 2;
    private static boolean filterBitmapReady;

    private static SharedPreferences prefs() {
        return CollageApplication.Companion.getAppContext().getSharedPreferences("filter_state", Context.MODE_PRIVATE);
    }

    public static void setFilterBitmapReady(boolean ready) {
        filterBitmapReady = ready;
    }

    /** True once the review prompt was due. */
    public static boolean isRated() {
        return prefs().getBoolean("rated", false);
    }

    /** Counts a saved collage. */
    public static void updateRatingState() {
        int saves = prefs().getInt("saves", 0) + 1;
        prefs().edit().putInt("saves", saves).putBoolean("rated", saves >= PROMPT_AT_SAVE).apply();
    }

    public static boolean shouldSkipRating() {
        return prefs().getInt("saves", 0) < PROMPT_AT_SAVE;
    }
}
