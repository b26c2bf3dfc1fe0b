package app.collage.picker;

import com.kitegames.collagemaker.R;

/** View ids of the album tab item. */
public final class IdRes {
    public static final int tabTitle = R.id.picker_tab_title;
    public static final int indicatorContainer = R.id.picker_tab_indicator;
    public static final int tabContainer = R.id.picker_tab_container;

    private IdRes() {
    }
}
