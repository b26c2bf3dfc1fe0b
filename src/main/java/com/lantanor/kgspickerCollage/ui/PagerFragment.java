/*
 * Fragment for one picker page: a vertical grid of ImageItems backed by RecyclerViewAdapter.
 * Companion.create stores items, image index and selectable mode on a new instance. onViewCreated
 * builds the adapter from those values, so they must be set before the view exists. Grid events
 * arrive through adapterListener and go on to the SelectionListener set by the host. View lookups
 * go through an id cache that is emptied when the view is destroyed.
 */
package com.lantanor.kgspickerCollage.ui;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.collage.picker.LayoutIds;
import app.collage.picker.ViewIds;
import app.collage.picker.utils.AdManager;
import app.collage.picker.utils.DeviceUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public final class PagerFragment extends BaseFragment {
    public static final Companion Companion = new Companion(null);
    private final String tag;
    private SelectionListener selectionListener;
    /**
     * Sent as the old position in onItemSelected; -1 is sent while it is null.
     */
    private Integer selectedPosition;
    private RecyclerViewAdapter adapter;
    /**
     * Passed to the adapter, whose holders use it as the x of every recorded Point.
     */
    private int imageIndex;
    private boolean allowMultiple;
    private boolean selectable;
    /**
     * Maps view ids to views found in the current view hierarchy; filled by findCachedView.
     */
    private HashMap viewCache;

    private final PointsListener adapterListener = new PointsListener() {
        @Override
        public void onPointsChanged(ArrayList<Point> pointList) {

            // Needs a listener: checkNotNull throws NullPointerException when none is set, while
            // onItemToggled below just skips.
            SelectionListener listener = PagerFragment.this.getSelectionListener();
            Intrinsics.checkNotNull(listener);
            listener.onPointsChanged(pointList);
        }

        @Override
        public void onItemToggled(int position, boolean added) {
            Timber.d("clicked on " + position);
            Log.e("imagepath", "fromPager:  " + position);

            SelectionListener listener = PagerFragment.this.getSelectionListener();
            if (listener != null) {
                Integer selected = PagerFragment.this.getSelectedPosition();
                listener.onItemSelected(selected != null ? selected : -1, position, added);
            }

        }


    };

    private ArrayList<ImageItem> items;

    public final SelectionListener getSelectionListener() {
        return selectionListener;
    }

    public final void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    public Integer getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(Integer position) {
        selectedPosition = position;
    }

    /**
     * Valid only after onViewCreated, because before that the adapter is null and checkNotNull
     * throws. The full notify redraws every cell, since the new list may share nothing with the
     * old one.
     */
    public final void setPageItems(ArrayList<ImageItem> items) {

        this.items = items;
        RecyclerViewAdapter recyclerViewAdapter = this.adapter;
        Intrinsics.checkNotNull(recyclerViewAdapter);
        recyclerViewAdapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    public final void scrollToImage(int position) {

        Log.d(tag, " setImageSelection " + getSelectedPosition());
        // Needs a live view; findCachedView returns null before the view exists or after it is
        // destroyed, and scrollToPosition then throws NullPointerException.
        RecyclerView recyclerView = (RecyclerView) this.findCachedView(ViewIds.recyclerView);
        recyclerView.scrollToPosition(position);
    }

    public final void setAllowMultiple(boolean allowMultiple) {
        this.allowMultiple = allowMultiple;
    }


    public final void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater
                .inflate(LayoutIds.pagerLayout, container, false);


        AdManager adManager = AdManager.getInstance();
        Log.d("nativeadd", " " + adManager.getAdStatus());

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache stops a recreated view from being handed views of the destroyed
        // hierarchy.
        this.clearViewCache();
    }

    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Timber.d("onSaveInstanceState");
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = (RecyclerView) this.findCachedView(ViewIds.recyclerView);
        FragmentActivity activity = this.getActivity();

        Intrinsics.checkNotNull(activity);
        // checkNotNull throws when the fragment has no activity. Selectable mode and image index
        // reach the holders only through this constructor.
        this.adapter = new RecyclerViewAdapter(recyclerView, activity, this.items, 20, this.selectable,
                this.imageIndex);


        RecyclerViewAdapter recyclerViewAdapter = this.adapter;
        if (recyclerViewAdapter != null) {
            recyclerViewAdapter.setClickListener(this.adapterListener);
        }

        Log.i(this.tag, " onCreateView  itemSize: " + this.items.size());

        // Must equal the adapter's getSpanCount, which sizes each cell as screen width divided by
        // the same count; e.g. 1080 px over 3 columns gives 360 px cells that fill a row.
        int spanCount = 3;
        if (DeviceUtils.isTablet())
            spanCount = 4;


        final Context context = getContext();

        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, spanCount,
                GridLayoutManager.VERTICAL, false);

        recyclerView.setAdapter(this.adapter);

        recyclerView.setLayoutManager(gridLayoutManager);


    }

    @Override
    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    /**
     * Checks the cache first, then searches getView() and stores the result. With no view it
     * returns null and caches nothing. A lookup that finds nothing caches null, which reads as a
     * miss, so the search repeats next time.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            View parent = getView();
            if (parent == null)
                return null;
            view = parent.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    public PagerFragment() {
        tag = "PagerFragment";
        selectable = true;
        items = new ArrayList<>();
    }

    /**
     * Static setters used by Companion.create on a fragment that has no view yet.
     */
    public static final void setImageIndex(PagerFragment fragment, int imageIndex) {
        fragment.imageIndex = imageIndex;
    }

    public static final void setItems(PagerFragment fragment, ArrayList items) {
        fragment.items = items;
    }



    public static final class Companion {

        /**
         * The list must be an ArrayList at runtime, or the cast throws ClassCastException.
         */
        public final PagerFragment create(List<ImageItem> items, boolean allowMultiple,
                int imageIndex,
                boolean selectable) {

            PagerFragment fragment = new PagerFragment();
            PagerFragment.setItems(fragment, (ArrayList<ImageItem>) items);
            fragment.setAllowMultiple(allowMultiple);
            PagerFragment.setImageIndex(fragment, imageIndex);
            fragment.setSelectable(selectable);

            return fragment;
        }


        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
