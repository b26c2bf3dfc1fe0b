/*
 * Formats the current local time with a new formatter on each call, with digits kept in English
 * form.
 */
package com.braderia.collagemaker.collage.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    /** The current local time, e.g. "2026-12-17 14:05:09". */
    public static String getTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }
}
