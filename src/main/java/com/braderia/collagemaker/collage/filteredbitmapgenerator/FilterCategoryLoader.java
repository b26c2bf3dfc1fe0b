/*
 * Reads the filter category list once from a JSON raw resource using Gson. It keeps the result in
 * a static list, which later calls return unchanged.
 */
package com.braderia.collagemaker.collage.filteredbitmapgenerator;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braderia.collagemaker.collage.model.FilterCategory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class FilterCategoryLoader {

    private static List<FilterCategory> categories = new ArrayList<>();

    public static List<FilterCategory> loadCategories(Context context) {

        // A non-empty list means an earlier load succeeded, so the resource is not read again. An
        // empty result lets the next call try again.
        if (categories.size() > 0) {
            return categories;
        }

        // Finds the raw resource by the name "filters" at run time rather than through a generated
        // id.
        InputStream inputStream = context.getResources().openRawResource(context.getResources().getIdentifier("filters",
                "raw", context.getPackageName()));

        // Only an unsupported-encoding error is caught here. The finally block closes the stream
        // in every case.
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

            Gson gson = new Gson();
            categories = gson.fromJson(reader, new TypeToken<List<FilterCategory>>() {}.getType());

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return categories;
    }
}
