/*
 * Builds the fixed bottom bar entries in display order: Layouts, Border, Filters, Background and
 * Replace. Each entry pairs an active icon with a second drawable, stored as its text resource,
 * and a label.
 */
package com.braderia.collagemaker.collage.utils;

import com.braderia.collagemaker.collage.model.BottomBarItem;
import com.kitegames.collagemaker.R;

import java.util.ArrayList;

public class BottomBarProvider {

    public static ArrayList<BottomBarItem> getBottomBarItems() {

        // A new list is built on every call, so a caller can change selection flags without
        // affecting any other caller's list.
        ArrayList<BottomBarItem> items = new ArrayList<>();

        BottomBarItem layoutItem = new BottomBarItem();
        layoutItem.setIconRes(R.drawable.layout_ctive);
        layoutItem.setTextRes(R.drawable.layout);
        layoutItem.setLabel("Layouts");
        // Only this first entry starts selected, making Layouts the active tab at first.
        layoutItem.setSelected(true);
        items.add(layoutItem);

        BottomBarItem borderItem = new BottomBarItem();
        borderItem.setIconRes(R.drawable.border_active);
        borderItem.setTextRes(R.drawable.border);
        borderItem.setLabel("Border");
        items.add(borderItem);

        BottomBarItem filtersItem = new BottomBarItem();
        filtersItem.setIconRes(R.drawable.filters_active);
        filtersItem.setTextRes(R.drawable.filters);
        filtersItem.setLabel("Filters");
        items.add(filtersItem);

        BottomBarItem backgroundItem = new BottomBarItem();
        backgroundItem.setIconRes(R.drawable.background_active);
        backgroundItem.setTextRes(R.drawable.background);
        backgroundItem.setLabel("Background");
        items.add(backgroundItem);

        BottomBarItem replaceItem = new BottomBarItem();
        replaceItem.setIconRes(R.drawable.replace_active);
        replaceItem.setTextRes(R.drawable.replace);
        replaceItem.setLabel("Replace");
        items.add(replaceItem);

        return items;

    }
}
