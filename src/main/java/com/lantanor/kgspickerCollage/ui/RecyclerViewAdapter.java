/*
 * Adapter for the picker grid: square cells sized from the screen width, with selection state read
 * from the shared PickerState store. Each ItemViewHolder keeps a weak reference to its adapter. On
 * every bind it copies the adapter's PointsListener, marks selected paths and records a
 * (imageIndex, position) Point for them, loads the thumbnail and attaches an ItemClickListener.
 * That listener changes the selection through the holder's static helpers, which call the
 * PointsListener and notify the adapter so all cells rebind. A static lastToastTime, reached
 * through Companion, throttles limit toasts across all adapters.
 */
package com.lantanor.kgspickerCollage.ui;

import android.app.Activity;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;

import app.collage.picker.LayoutIds;
import app.collage.picker.ViewIds;
import app.collage.picker.core.PickerState;
import app.collage.picker.utils.DeviceUtils;
import app.collage.picker.utils.ImageLoader;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<ImageItem> items;
    private FragmentActivity activity;
    private RecyclerView recyclerView;
    private int imageIndex;
    private Boolean isSelectable;
    private PointsListener clickListener;
    private final int spacing;

    /**
     * Three columns, or four on a tablet; PagerFragment uses the same count for its
     * GridLayoutManager.
     */
    private int getSpanCount() {
        int spanCount = 3;
        if (DeviceUtils.isTablet())
            spanCount = 4;
        return spanCount;
    }

    /**
     * Full pixel width of the default display, read into a fresh DisplayMetrics.
     */
    public final int getScreenWidth(@NotNull Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();

        WindowManager windowManager = activity.getWindowManager();


        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public final PointsListener getClickListener() {
        return this.clickListener;
    }


    /**
     * Holders copy this listener on each bind, so a change reaches existing holders at their next
     * bind.
     */
    public final void setClickListener(PointsListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Does not notify; PagerFragment.setPageItems calls notifyDataSetChanged itself.
     */
    public final void setItems(@NotNull ArrayList<ImageItem> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            Log.e("position", "->->" + position);
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // Every bind reapplies all selection views, since a recycled holder still shows its
            // previous item's state.
            itemHolder.bindItem(this.items.get(position), holder, position, true);
        }

    }

    @Override
    @NotNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the root layout params of the
        // parent's type, which are then overwritten below.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.itemLayout, parent, false);

        int spanCount = this.getSpanCount();


        // Integer division: 1080 px on a phone gives 1080 / 3 = 360 px, and 1600 px on a tablet
        // gives 400 px; any leftover pixels are dropped.
        int itemSize = (this.getScreenWidth(this.activity) / spanCount);

        Log.d("recycler_size : before", "item view" + itemView.getWidth() + "parent" + parent);

        // Equal width and height make every cell square.
        itemView.getLayoutParams().width = itemSize;
        itemView.getLayoutParams().height = itemSize;
        Log.d("recycler_size: ",
                "parent width: " + itemView.getWidth() + "interitem spacing" + this.spacing + "itemsize" +
                        itemView.getLayoutParams().height);

        // isSelectable is set from a primitive in the constructor, so it is never null.
        return new ItemViewHolder(this, itemView, this.isSelectable, this.imageIndex);
    }

    public RecyclerViewAdapter(@NotNull RecyclerView recyclerview, @NotNull FragmentActivity activity,
            @NotNull ArrayList<ImageItem> items, int spacing, boolean isSelectable, int imageIndex) {
        super();

        this.recyclerView = recyclerview;
        this.activity = activity;
        this.items = items;
        this.spacing = spacing;
        this.isSelectable = isSelectable;
        this.imageIndex = imageIndex;
    }

    /**
     * Static, so one throttle time is shared by every adapter and ItemClickListener in the
     * process; it starts at 0, so the first limit toast always shows.
     */
    private static long lastToastTime;
    public static final Companion Companion = new Companion(null);
    private static final String TAG = RecyclerViewAdapter.class.getName();

    public static final long getLastToastTime() {
        return lastToastTime;
    }

    public static final String getTag() {
        return TAG;
    }

    public static final void setLastToastTime(long time) {
        RecyclerViewAdapter.lastToastTime = time;
    }

    public static final class ItemViewHolder extends RecyclerView.ViewHolder {

        private final int durationMs;
        private int imageIndex;
        private boolean selectable;
        /**
         * Weak, so get() may return null once the adapter is collected; every use checks for that.
         */
        private WeakReference adapterRef;
        private PointsListener clickListener;
        private boolean processing;

        /**
         * These static accessors let ItemClickListener reach the private state and methods below.
         */
        public static final boolean isSelectable(ItemViewHolder holder) {
            return holder.selectable;
        }

        public static final void pushPoints(ItemViewHolder holder, ArrayList points) {
            holder.applyPoints(points);
        }

        public static final void refreshSelection(ItemViewHolder holder) {
            holder.onItemClicked();
        }

        public static final void pushSelectionMap(ItemViewHolder holder, HashMap map) {
            holder.rebuildOrder(map);
        }

        public static final void removeSelectedPath(ItemViewHolder holder, String path) {
            holder.removePath(path);
        }

        public static final void setProcessing(ItemViewHolder holder, boolean processing) {
            holder.processing = processing;
        }

        /**
         * A null list does nothing: no listener call and no redraw. Otherwise the listener gets
         * the points first, then all cells rebind.
         */
        private final void applyPoints(ArrayList<Point> points) {

            if (points != null) {
                if (clickListener != null) {
                    clickListener.onPointsChanged(points);
                }

                if (adapterRef != null) {
                    RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter) adapterRef
                            .get();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }

            }
        }

        /**
         * Always reports added = true; getAdapterPosition can be RecyclerView.NO_POSITION (-1)
         * while the holder has no adapter position. The full notify then rebinds every cell, which
         * redraws the numbers and records points.
         */
        private final void onItemClicked() {
            if (this.clickListener != null) {
                this.clickListener.onItemToggled(this.getAdapterPosition(), true);

            }

            if (this.adapterRef != null) {
                RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter) this.adapterRef
                        .get();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            }
        }

        // renumbers the selected images in the order of the selected paths
        private final void rebuildOrder(HashMap<String, Integer> resetMap) {
            // Numbers start at 1 and follow list order, and a path listed twice keeps its first
            // number; e.g. paths a, c, a give a = 1, c = 2.
            PickerState.SelectionStore dataManager = PickerState.instance;
            dataManager.getSelectedImagesMap().clear();
            int imageCountSerial = 0;
            Iterator iterator = dataManager.getSelectedPaths().iterator();

            while (iterator.hasNext()) {
                String selectedPath = (String) iterator.next();
                if (!dataManager.getSelectedImagesMap().containsKey(selectedPath)) {
                    ++imageCountSerial;

                    dataManager.getSelectedImagesMap().put(selectedPath, imageCountSerial);
                }

                Log.d(RecyclerViewAdapter.getTag(), "  resetMapSize: " + resetMap.size());
            }

        }

        /**
         * Removes the map entry and every copy of the path from the path list, keeping the rest in
         * order. The kept paths go to a temporary list first, so the path list is not changed
         * while it is iterated. Numbers stay stale until rebuildOrder runs.
         */
        private final void removePath(String path) {
            PickerState.SelectionStore dataManager = PickerState.instance;
            dataManager.getSelectedImagesMap().remove(path);
            ArrayList tempSelectedItems = new ArrayList();
            Iterator reBuildMap = dataManager.getSelectedPaths().iterator();


            while (reBuildMap.hasNext()) {
                String s = (String) reBuildMap.next();
                if (!s.equals(path)) {
                    tempSelectedItems.add(s);
                }
            }
            dataManager.getSelectedPaths().clear();
            dataManager.getSelectedPaths().addAll(tempSelectedItems);
        }

        /**
         * Draws one cell from PickerState and, for a selected path, records a point as a side
         * effect of binding; position is the adapter position from onBindViewHolder.
         */
        public final void bindItem(@NotNull final ImageItem item,
                @NotNull final RecyclerView.ViewHolder holder, final int position, boolean fromBind) {


            View binderview = this.itemView;

            PointsListener listener;
            RecyclerViewAdapter adapter;
            // Re-read from the adapter on each bind; null when the adapter is gone or has no
            // listener set.
            if (adapterRef != null) {
                adapter = (RecyclerViewAdapter) adapterRef.get();
                if (adapter != null) {
                    listener = adapter.getClickListener();

                } else {
                    listener = null;

                }
            } else {
                listener = null;
            }

            this.clickListener = listener;

            Log.d(RecyclerViewAdapter.getTag(),
                    "  selectedImageListSize: " + PickerState.instance.getSelectedImagesMap().size());
            Log.i(RecyclerViewAdapter.getTag(), "  fun bind images : from Item: "+item.getPath());


            Log.i("jordan-->", "  DataManager.selectedImagesMap size " +
                    PickerState.instance.getSelectedImagesMap().size());
            //if selected
            if (PickerState.instance.getSelectedImagesMap().containsKey(item.getPath())) {

                Log.i("jordan-->", "  containsKey yes  path: " + item.getPath());
                Log.d(RecyclerViewAdapter.getTag(),
                        " selectedPath: " + item.getPath() + " " + "position: " + position);


                RelativeLayout indicatorView = binderview.findViewById(ViewIds.selectionIndicator);
                indicatorView.setVisibility(View.VISIBLE);


                // The number stored for this path, e.g. 2 for the second of three selections after
                // rebuildOrder.
                Integer selectedPositionNumber = PickerState.instance.getSelectedImagesMap()
                        .get(item.getPath());


                // Selectable mode shows only a border; otherwise the badge shows the selection
                // number and the border is hidden.
                if (this.selectable) {
                    RelativeLayout selectedItemTextBg = binderview
                            .findViewById(ViewIds.selectedItemTextBg);
                    selectedItemTextBg.setVisibility(View.GONE);
                    TextView selectedItemText = binderview
                            .findViewById(ViewIds.selectedItemText);
                    selectedItemText.setVisibility(View.GONE);

                    RelativeLayout selectionBorder = binderview
                            .findViewById(ViewIds.selectionBorder);
                    selectionBorder.setVisibility(View.VISIBLE);
                } else {
                    RelativeLayout selectedItemTextBg = binderview
                            .findViewById(ViewIds.selectedItemTextBg);
                    selectedItemTextBg.setVisibility(View.VISIBLE);
                    TextView selectedItemText = binderview
                            .findViewById(ViewIds.selectedItemText);
                    selectedItemText.setVisibility(View.VISIBLE);
                    selectedItemText.setText("" + selectedPositionNumber);
                    RelativeLayout selectionBorder = binderview
                            .findViewById(ViewIds.selectionBorder);
                    selectionBorder.setVisibility(View.GONE);

                }

                // keeps at most two positions per selected path
                if (PickerState.instance.getSelectedPointsMap().containsKey(item.getPath())) {

                    // A key present but mapped to null makes checkNotNull throw.
                    ArrayList points = (ArrayList) PickerState.instance.getSelectedPointsMap().get(item.getPath());
                    Intrinsics.checkNotNull(points);


                    // Points are (imageIndex, adapter position). A point already stored, or a third
                    // one, leaves the list unchanged.
                    Point point = new Point(this.imageIndex, position);
                    if (points.size() < 2 && !points.contains(point)) {
                        points.add(point);
                        PickerState.instance.getSelectedPointsMap()
                                .put(item.getPath(), points);
                    }

                    points = (ArrayList) PickerState.instance.getSelectedPointsMap()
                            .get(item.getPath());
                    Intrinsics.checkNotNull(points);
                    Log.i("jordan-->", " selectedImagesPositionMap   point: " + points.size());


                } else {
                    // On the first bind of a selected path the list starts with one point.
                    // Example: imageIndex 0 at position 5 stores [(0, 5)]; a later bind at
                    // position 8 adds (0, 8), and any further point is ignored.
                    ArrayList points = new ArrayList();
                    Point point = new Point(this.imageIndex, position);

                    points.add(point);
                    PickerState.instance.getSelectedPointsMap().put(item.getPath(),
                            points);

                    points = (ArrayList) PickerState.instance.getSelectedPointsMap()
                            .get(item.getPath());
                    Intrinsics.checkNotNull(points);

                    Log.i("jordan-->", " selectedImagesPositionMap   point: " + points.size());
                }


            } else {
                Log.i("jordan-->", " containsKey no   path: " + item.getPath());

                Log.d(RecyclerViewAdapter.getTag(),
                        " not selectedPath: " + item.getPath() + "  position: " + position);

                // INVISIBLE rather than GONE keeps the indicator's layout space; setting it in
                // both branches clears state left over in a recycled holder.
                RelativeLayout indicatorView = binderview.findViewById(ViewIds.selectionIndicator);
                indicatorView.setVisibility(View.INVISIBLE);

            }



            RoundedImageView imageView = binderview.findViewById(ViewIds.imageView);
            ImageLoader.instance.load(item.getPath(), imageView, null);
            // A new listener is attached on every bind, so it captures this item and position and
            // replaces the one left by the view's previous item.
            imageView.setOnClickListener(new ItemClickListener(binderview, this, item, position));
        }

        public ItemViewHolder(@NotNull RecyclerViewAdapter recyclerViewAdapter,
                @NotNull View itemView, boolean selectable, int imageIndex) {
            super(itemView);

            // selectable and imageIndex are copied once at creation, so each holder keeps the
            // values its adapter had then.
            this.adapterRef = new WeakReference(recyclerViewAdapter);
            this.durationMs = 1500;
            this.selectable = selectable;
            this.imageIndex = imageIndex;

        }

    }

    /**
     * Instance wrappers over the static lastToastTime accessors, used by ItemClickListener.
     */
    public final static class Companion {
        public final long getLastToastTime() {
            return RecyclerViewAdapter.getLastToastTime();
        }

        public final void setLastToastTime(long time) {
            RecyclerViewAdapter.setLastToastTime(time);
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
