/*
 * Resource ids that the picker's grid page and its cells look up, gathered here as constants so
 * the picker code names each one in one place.
 */
package app.collage.picker;

import com.kitegames.collagemaker.R;

/** View ids of the picker's pages and cells. */
public final class ViewIds {
    public static final int recyclerView = R.id.picker_grid;
    public static final int selectionIndicator = R.id.picker_selection_indicator;
    public static final int selectedItemTextBg = R.id.picker_selected_number_bg;
    public static final int selectedItemText = R.id.picker_selected_number;
    public static final int selectionBorder = R.id.picker_selection_border;
    public static final int imageView = R.id.picker_image;
    public static final int previewImageView = R.id.picker_preview_image;

    private ViewIds() {
    }
}
