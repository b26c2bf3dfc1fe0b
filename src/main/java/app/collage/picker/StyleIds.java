package app.collage.picker;

import com.kitegames.collagemaker.R;

/** Text shown when the picker's hard selection limit is reached. */
public final class StyleIds {
    public static final int maxSelectionMessage = R.string.picker_max_selection;

    private StyleIds() {
    }
}
