package app.collage.picker;

import com.kitegames.collagemaker.R;

/** Layouts of the picker's pages and cells. */
public final class LayoutIds {
    public static final int pagerLayout = R.layout.picker_page;
    public static final int itemLayout = R.layout.picker_item;
    public static final int picker2Layout = R.layout.picker_preview;

    private LayoutIds() {
    }
}
