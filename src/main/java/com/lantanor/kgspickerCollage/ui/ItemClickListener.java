/*
 * Handles a tap on one grid cell by changing the shared selection in PickerState. An image flagged
 * as corrupted or rejected by ImageUtils only gets a toast. Otherwise a selected path is removed
 * and the rest renumbered, a full selection gets a throttled limit toast, and any other path is
 * added. Removing and adding both go through the ItemViewHolder static helpers, which call the
 * adapter's PointsListener and redraw the grid, so the visible numbers follow the map.
 */
package com.lantanor.kgspickerCollage.ui;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import app.collage.picker.StyleIds;
import app.collage.picker.core.ImageUtils;
import app.collage.picker.core.PickerState;
import app.collage.picker.core.Premium;
import app.collage.picker.utils.DeviceUtils;
import app.collage.picker.utils.ImageLoader;

import java.util.ArrayList;

final class ItemClickListener implements View.OnClickListener {
    final View itemView;
    final RecyclerViewAdapter.ItemViewHolder holder;
    final ImageItem item;
    final int position;


    @Override
    public final void onClick(View view) {

        // The path counts as unsupported when the loader flagged it as corrupted; for any path not
        // flagged, ImageUtils.isValid decides instead.
        if (ImageLoader.instance.getCorruptedImages().get(item.getPath()) != null &&
                Boolean.TRUE.equals(ImageLoader.instance.getCorruptedImages().get(item.getPath())) || !ImageUtils.instance.isValid(item.getPath())) {

            Toast.makeText(itemView.getContext(), "Unsupported image !", Toast.LENGTH_SHORT).show();


            RecyclerViewAdapter.ItemViewHolder.setProcessing(this.holder,false);
            Log.i("handle_selection", " ImageUtils.corruptedImages.get(selectedItem.path) == true");

        } else {
            // In selectable mode the numbered map is emptied before every tap, so the size read
            // below is zero and the tapped path never takes the removal branch.
            if ((RecyclerViewAdapter.ItemViewHolder.isSelectable(this.holder))) {
                PickerState.instance.getSelectedImagesMap().clear();
            }

            PickerState.SelectionStore dataManager = PickerState.instance;
            int selectedImageListSize = dataManager.getSelectedImagesMap().size();


            // Deselecting drops the path from the map and the path list, then renumbers the rest
            // from 1. Its points are read and sent to the listener before their entry is deleted;
            // reading them after the remove would give null, and applyPoints would then do
            // nothing. Example: a, b, c numbered 1, 2, 3; tapping b leaves a = 1, c = 2.
            if (dataManager.getSelectedImagesMap()
                    .containsKey(this.item.getPath())) {
                Log.d(RecyclerViewAdapter.getTag(), " remove image path");
                RecyclerViewAdapter.ItemViewHolder.removeSelectedPath(this.holder, this.item.getPath());
                RecyclerViewAdapter.ItemViewHolder.pushSelectionMap(this.holder, dataManager
                        .getSelectedImagesMap());
                ArrayList removedPoints = (ArrayList) dataManager.getSelectedPointsMap()
                        .get(this.item.getPath());
                RecyclerViewAdapter.ItemViewHolder.pushPoints(this.holder, removedPoints);
                dataManager.getSelectedPointsMap().remove(this.item.getPath());
            } else if (selectedImageListSize == DeviceUtils.maxSelection) {
                long currentTime = System.currentTimeMillis();
                RecyclerViewAdapter.Companion companion = RecyclerViewAdapter.Companion;

                // Shows at most one toast per 2000 ms. For example, taps at 0 ms and 1500 ms show
                // one toast, and a third tap at 2100 ms shows another.
                if (currentTime - companion.getLastToastTime() >= 2000) {
                    companion.setLastToastTime(System.currentTimeMillis());
                    Toast.makeText(this.itemView.getContext(),
                            this.itemView.getContext().getString(StyleIds.maxSelectionMessage), Toast.LENGTH_SHORT)
                            .show();
                }
            } else if (selectedImageListSize >= 9 && !Premium.unlocked) {
                // Reached when nine or more images are selected without premium and the maximum
                // was not hit, e.g. 9 selected with a maximum of 12.
                long currentTime = System.currentTimeMillis();
                RecyclerViewAdapter.Companion companion = RecyclerViewAdapter.Companion;
                if (currentTime - companion.getLastToastTime() >= 2000) {
                    companion.setLastToastTime(System.currentTimeMillis());
                    Toast.makeText(this.itemView.getContext(), "Reached selection limit", Toast.LENGTH_SHORT).show();
                }

            } else {

                // refreshSelection reports the holder's position to the listener and calls
                // notifyDataSetChanged; the rebind draws the new number and records this path's
                // point.
                PickerState.addPath(this.item.getPath());
                Log.d(RecyclerViewAdapter.getTag(),
                        "  selectedImageListSize: " + dataManager.getSelectedImagesMap().size());
                RecyclerViewAdapter.ItemViewHolder.refreshSelection(this.holder);
            }
        }
    }

    ItemClickListener(View outerView, RecyclerViewAdapter.ItemViewHolder holder, ImageItem item, int position) {
        this.itemView = outerView;
        this.holder = holder;
        this.item = item;
        this.position = position;
    }
}
