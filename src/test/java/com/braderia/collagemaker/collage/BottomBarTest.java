/*
 * Exercises the editor's bottom bar against a FrameDetailActivity opened on two generated photos:
 * the five tools, the layout templates, filters with their category pages and pro items,
 * backgrounds, and replace. Each lock check looks for a started PurchaseActivity. A purchase is
 * simulated by feeding StoreGrant's purchase into the app's billing data source. Filter effects
 * are read back from the centre pixel of each frame's displayed bitmap through channel.
 */
package com.braderia.collagemaker.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.StoreGrant;
import com.braderia.collagemaker.collage.billings.ProductIds;
import com.braderia.collagemaker.collage.billings.PurchaseActivity;
import com.braderia.collagemaker.collage.filteredbitmapgenerator.DataController;
import com.braderia.collagemaker.collage.frame.FrameCollageLayout;
import com.braderia.collagemaker.collage.frame.FrameImageView;
import com.braderia.collagemaker.collage.model.ColorPalette;
import com.braderia.collagemaker.collage.ui.FrameDetailActivity;
import com.kitegames.collagemaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BottomBarTest {
    private FrameDetailActivity editor;

    @Before
    public void setUp() throws Exception {
        TestDevice.reset();
        TestDevice.online(true);
        TestDevice.grantStorage();
        List<File> photos = TestDevice.photos(2);
        TestDevice.mediaStore(photos.toArray(new File[0]));
        // Every test gets its own editor, built here after TestDevice.reset().
        editor = TestDevice.editor(photos);
    }

    @Test
    public void theBarHoldsFiveItemsAndBorderShowsTheBorderPanel() {
        RecyclerView bar = editor.findViewById(R.id.editor_bottom_bar);
        assertEquals(5, bar.getAdapter().getItemCount());
        assertEquals("Background", ((TextView) bar.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.textview)).getText().toString());
        // Bar position 1 is the border tool: it swaps the visible panel from the layouts list to
        // the border panel.
        TestDevice.editorBar(editor, 1);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.editor_border_panel).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.editor_layouts_list).getVisibility());
    }

    @Test
    public void layoutsListTheTemplatesAndALockedOneNeedsAPurchase() throws Exception {
        RecyclerView layouts = editor.findViewById(R.id.editor_layouts_list);
        assertEquals(2, layouts.getAdapter().getItemCount());
        // Template 1 is locked before any purchase, so its click starts PurchaseActivity and
        // leaves the collage alone.
        TestDevice.listItem(editor, R.id.editor_layouts_list, 1).findViewById(R.id.itemcontainerLayout).performClick();
        assertEquals(PurchaseActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        // The billing data source is the purchase listener. Granting the first unlock-all product
        // and then idling lets the app see the purchase, so the same click now applies the
        // template.
        StoreGrant.purchased(((CollageApplication) editor.getApplication()).appContainer.getBillingRepository().getBillingDataSource(),
                ProductIds.UNLOCK_ALL_SKUS[0]);
        TestDevice.idle();
        TestDevice.listItem(editor, R.id.editor_layouts_list, 1).findViewById(R.id.itemcontainerLayout).performClick();
        TestDevice.idle();
        FrameCollageLayout rows = TestDevice.collage(editor);
        assertTrue("the frames now sit one above the other", rows.getChildAt(1).getTop() > rows.getChildAt(0).getTop());
    }

    /** A colour channel at the middle of a frame's photo as the screen shows it. */
    private int channel(int frame, int shift) {
        Bitmap image = ((FrameImageView) TestDevice.collage(editor).getChildAt(frame)).getImage();
        // Shift 16 gives red, 8 green and 0 blue of the ARGB int, because >> binds tighter than &.
        // For pixel 0xFFFFC890, >> 8 sign-extends to 0xFFFFFFC8, and & 0xFF leaves 0xC8.
        return image.getPixel(image.getWidth() / 2, image.getHeight() / 2) >> shift & 0xFF;
    }

    @Test
    public void filtersShowCategoriesAndThumbnailsAndOnlyFreeOnesTakeTheHighlight() {
        TestDevice.editorBar(editor, 2);
        RecyclerView tabs = editor.findViewById(R.id.recycler_view_tab_strip);
        assertEquals(4, tabs.getAdapter().getItemCount());
        RecyclerView filters = editor.findViewById(R.id.filtersRecyclerView);
        View warm = filters.findViewHolderForAdapterPosition(2).itemView;
        // Thumbnails are filled in after binding, so this waits until the image view has a
        // drawable.
        TestDevice.idleUntil(() -> ((ImageView) warm.findViewById(R.id.filterImageView)).getDrawable() != null);
        assertNotNull(((ImageView) warm.findViewById(R.id.filterImageView)).getDrawable());

        warm.findViewById(R.id.containerView).performClick();
        TestDevice.idle();
        assertEquals(2, DataController.instance.getSelection().filter);
        // White filter-name text marks the highlighted item.
        assertEquals(editor.getColor(R.color.white), ((TextView) filters.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.filterName)).getCurrentTextColor());
        // The int arguments widen to doubles, so the last 8 is a tolerance: any green from 0xC0 to
        // 0xD0 passes.
        assertEquals("warm 2 multiplies green by 0xC8", 0xC8, channel(1, 8), 8);

        // the same place in another category is another filter
        ViewPager pages = editor.findViewById(R.id.categoryViewPager);
        tabs.findViewHolderForAdapterPosition(1).itemView.performClick();
        // One simulated second lets the pager settle on the tapped page before its fragment is
        // looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Reaches the fragment behind page 1, and through it that page's own filter list.
        RecyclerView cool = ((Fragment) pages.getAdapter().instantiateItem(pages, 1)).getView().findViewById(R.id.filtersRecyclerView);
        cool.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.containerView).performClick();
        TestDevice.idle();
        assertEquals(1, DataController.instance.getSelection().category);
        assertEquals("cool 2 multiplies red by 0xB0", 0xB0, channel(0, 16), 8);
        // Frame 1's green is back at 0xFF, so choosing cool replaced warm and did not filter the
        // already warmed bitmap.
        assertEquals("and starts from the unfiltered photo", 0xFF, channel(1, 8), 8);

        tabs.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, pages.getCurrentItem());
        Fragment page = (Fragment) pages.getAdapter().instantiateItem(pages, 2);
        RecyclerView vintage = page.getView().findViewById(R.id.filtersRecyclerView);
        View locked = vintage.findViewHolderForAdapterPosition(3).itemView;
        // Item 3 on the third category page carries the pro badge.
        assertEquals(View.VISIBLE, locked.findViewById(R.id.iv_pro).getVisibility());
        locked.findViewById(R.id.containerView).performClick();
        TestDevice.idle();
        assertNotEquals(editor.getColor(R.color.white), ((TextView) vintage.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.filterName)).getCurrentTextColor());
        // Red stays at the cool level 0xB0, so the locked click neither applied a filter nor
        // cleared the previous one.
        assertEquals("a locked filter leaves the photos", 0xB0, channel(0, 16), 8);

        vintage.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.containerView).performClick();
        TestDevice.idle();
        // Item 0 is None: it restores full red and is highlighted like a free filter.
        assertEquals("None shows the photos as picked", 0xFF, channel(0, 16), 8);
        assertEquals("and takes the highlight", editor.getColor(R.color.white),
                ((TextView) vintage.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.filterName)).getCurrentTextColor());
    }

    @Test
    public void backgroundSetsAColourOrATiledPatternAndLockedPatternsNeedAPurchase() {
        TestDevice.editorBar(editor, 3);
        // Colour index 5 must reach the collage background as a ColorDrawable holding the value
        // ColorPalette gives for that index.
        TestDevice.listItem(editor, R.id.colorsRecyclerView, 5).findViewById(R.id.colorImageView).performClick();
        TestDevice.idle();
        assertEquals(ColorPalette.getColorPixel(editor, 5), ((ColorDrawable) TestDevice.collage(editor).getBackground()).getColor());

        // Switches the background panel from colours to patterns, so pattern items can be tapped.
        editor.findViewById(R.id.patternholderview).performClick();
        TestDevice.listItem(editor, R.id.patternRecyclerView, 2).findViewById(R.id.patternImageView).performClick();
        TestDevice.idle();
        BitmapDrawable pattern = (BitmapDrawable) TestDevice.collage(editor).getBackground();
        // A pattern is set as a bitmap tiled with REPEAT, not stretched.
        assertEquals(Shader.TileMode.REPEAT, pattern.getTileModeX());

        // Pattern 6 is locked, so its click starts PurchaseActivity; pattern 2 above was free.
        TestDevice.listItem(editor, R.id.patternRecyclerView, 6).findViewById(R.id.patternImageView).performClick();
        assertEquals(PurchaseActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void replaceEntersReplaceMode() {
        TestDevice.editorBar(editor, 4);
        // Bar position 4 is replace; two simulated seconds let its picker container come up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestDevice.idle();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.pickerContiner).getVisibility());
    }
}
