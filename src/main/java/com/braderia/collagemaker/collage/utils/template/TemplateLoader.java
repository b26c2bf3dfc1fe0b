package com.braderia.collagemaker.collage.utils.template;

import android.content.Context;

import com.braderia.collagemaker.collage.frame.ImageSlot;
import com.braderia.collagemaker.collage.model.TemplateItem;
import com.kitegames.collagemaker.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.TreeSet;

/**
 * Reads the collage templates from res/raw/templates.json: a list of {"name", "locked", "slots"},
 * where each slot is [left, top, right, bottom] as fractions of the canvas. A locked template is
 * for pro users only.
 */
public class TemplateLoader {

    public static List<TemplateItem> load(Context context) {
        List<TemplateItem> templates = new ArrayList<>();
        try (InputStream in = context.getResources().openRawResource(R.raw.templates);
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            JSONArray array = new JSONArray(scanner.next());
            for (int i = 0; i < array.length(); i++) {
                templates.add(toTemplate(array.getJSONObject(i)));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("templates.json can't be read", e);
        }
        return templates;
    }

    private static TemplateItem toTemplate(JSONObject json) throws JSONException {
        TemplateItem template = new TemplateItem();
        template.setName(json.getString("name"));
        template.setTitle(json.getString("name"));
        template.enabled = json.getBoolean("locked");
        JSONArray slots = json.getJSONArray("slots");
        TreeSet<Float> lefts = new TreeSet<>();
        TreeSet<Float> tops = new TreeSet<>();
        for (int i = 0; i < slots.length(); i++) {
            JSONArray bounds = slots.getJSONArray(i);
            ImageSlot slot = new ImageSlot();
            slot.slotId = i;
            slot.bounds.set((float) bounds.getDouble(0), (float) bounds.getDouble(1), (float) bounds.getDouble(2), (float) bounds.getDouble(3));
            // an edge inside the canvas is shared with a neighbour and can be dragged
            slot.leftHandle = slot.bounds.left > 0;
            slot.topHandle = slot.bounds.top > 0;
            slot.rightHandle = slot.bounds.right < 1;
            slot.bottomHandle = slot.bounds.bottom < 1;
            lefts.add(slot.bounds.left);
            tops.add(slot.bounds.top);
            template.getPieces().add(slot);
        }
        // grid column and row: the rank of the slot's left and top edge
        for (ImageSlot slot : template.getPieces()) {
            slot.gridX = lefts.headSet(slot.bounds.left).size();
            slot.gridY = tops.headSet(slot.bounds.top).size();
        }
        return template;
    }
}
