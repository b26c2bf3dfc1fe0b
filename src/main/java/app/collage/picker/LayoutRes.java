package app.collage.picker;

import com.kitegames.collagemaker.R;

/** Layout of one album tab. */
public final class LayoutRes {
    public static final int tabItem = R.layout.picker_tab_item;

    private LayoutRes() {
    }
}
