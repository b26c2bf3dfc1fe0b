/*
 * Supplies the album pager's pages, each a PagerFragment built from a copy of the images stored
 * under its tab's title. Live pages are tracked in a map by position, so that listener changes,
 * refreshes and scrolling reach fragments the base adapter has already created. setData swaps tabs
 * and images, and returning POSITION_NONE makes every page be rebuilt.
 */
package com.lantanor.kgspickerCollage.ui;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lantanor.kgspickerCollage.kgsnavigationtabstrip.TabItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One grid page per album tab; page i shows the photos of tab i. */
public class GalleryPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<TabItem> tabs;
    private Map<String, List<ImageItem>> images;
    private final boolean allowMultiple;
    private final boolean showTopBar;
    private SelectionListener selectionListener;
    /**
     * Filled in instantiateItem and emptied in destroyItem, so it holds only the pages currently
     * attached to the pager.
     */
    private final Map<Integer, PagerFragment> pages = new HashMap<>();

    public GalleryPagerAdapter(ArrayList<TabItem> tabs, FragmentManager fragmentManager, Map<String, List<ImageItem>> images,
                               boolean allowMultiple, boolean showTopBar) {
        super(fragmentManager);
        this.tabs = tabs;
        this.images = images;
        this.allowMultiple = allowMultiple;
        this.showTopBar = showTopBar;
    }

    /**
     * Stored for pages created later and pushed to the pages that exist now.
     */
    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
        for (PagerFragment page : pages.values()) {
            page.setSelectionListener(listener);
        }
    }

    /**
     * Images are found by tab title; a title with no entry gives an empty page, and the copy keeps
     * a page from sharing the caller's list.
     */
    private ArrayList<ImageItem> pageItems(int position) {
        List<ImageItem> items = images.get(tabs.get(position).getTitle());
        return new ArrayList<>(items != null ? items : Collections.emptyList());
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The base adapter calls this only when it has no fragment for the position, restored
        // state included.
        PagerFragment page = PagerFragment.Companion.create(pageItems(position), allowMultiple, position, showTopBar);
        page.setSelectionListener(selectionListener);
        page.setSelectedPosition(position);
        return page;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        PagerFragment page = (PagerFragment) super.instantiateItem(container, position);
        pages.put(position, page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        pages.remove(position);
        super.destroyItem(container, position, object);
    }

    /** Pages are rebuilt from the current albums whenever the data changes. */
    @Override
    public int getItemPosition(@NonNull Object object) {
        // Every page counts as changed, so notifyDataSetChanged destroys and recreates all of
        // them.
        return POSITION_NONE;
    }

    /** Redraws the shown pages, so their badges follow the selection. */
    public void refresh() {
        for (Map.Entry<Integer, PagerFragment> page : pages.entrySet()) {
            // Skips pages without a view and positions that lie past the end of the tabs after
            // setData has shrunk the list but before those pages are destroyed.
            if (page.getValue().getView() != null && page.getKey() < tabs.size()) {
                page.getValue().setPageItems(pageItems(page.getKey()));
            }
        }
    }

    public void setData(ArrayList<TabItem> tabs, Map<String, List<ImageItem>> images) {
        this.tabs = tabs;
        this.images = images;
        notifyDataSetChanged();
    }

    /** Scrolls the first page ("All Photos") to a photo's position. */
    public void setSelectedImageIndex(int index) {
        // Nothing happens when page 0 is not attached or has no view yet.
        PagerFragment first = pages.get(0);
        if (first != null && first.getView() != null) {
            first.scrollToImage(index);
        }
    }
}
