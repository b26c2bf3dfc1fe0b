/*
 * Robolectric tests that drive MainActivity, the screen where picked photos become collage
 * templates. They cover the storage permission paths, the template strip filtered by pick count,
 * free versus locked templates, the strip of selected photos, the menu and pro buttons, and the
 * double back press to exit. Each test builds the screen through TestDevice helpers, taps views
 * with performClick, then checks visibility, adapter counts, grid badges and the next intent the
 * activity started. Selection is read back from the AppPreferences singleton, so picks made by the
 * tap helpers can be checked without going through the views.
 */
package com.braderia.collagemaker.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.StoreGrant;
import com.braderia.collagemaker.collage.billings.ProductIds;
import com.braderia.collagemaker.collage.billings.PurchaseActivity;
import com.braderia.collagemaker.collage.frame.FrameCollageLayout;
import com.braderia.collagemaker.collage.ui.FrameDetailActivity;
import com.braderia.collagemaker.collage.utils.AppPreferences;
import com.karumi.dexter.DexterActivity;
import com.kitegames.collagemaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Before
    public void setUp() {
        // Reset shared device state and start online so each test begins from the same point
        // whatever the run order.
        TestDevice.reset();
        TestDevice.online(true);
    }

    /**
     * Gives the template strip an exact 1080 by 300 pixel size and lays it out, because a
     * RecyclerView creates no view holders until it has been measured and laid out. Without this,
     * findViewHolderForAdapterPosition returns null. Tests call it again after each change, so the
     * holders they read reflect the rebind.
     */
    private static RecyclerView templates(MainActivity main) {
        RecyclerView strip = main.findViewById(R.id.layoutitemviews);
        strip.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1080, 300);
        return strip;
    }

    /**
     * Builds the main screen over three photos and taps all three, so AppPreferences holds three
     * paths in tap order. Only templates with three frames are then offered.
     */
    private static MainActivity withThreePicked() throws Exception {
        MainActivity main = TestDevice.mainScreen(TestDevice.photos(3));
        TestDevice.tapPhotos(main, 0, 1, 2);
        return main;
    }

    @Test
    public void grantedStorageShowsThePicker() throws Exception {
        MainActivity main = TestDevice.mainScreen(TestDevice.photos(1));
        assertEquals(View.VISIBLE, main.findViewById(R.id.withPermissionLayoutID).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.withOutPermissionLayoutID).getVisibility());
        // The grid count matches the number of photos handed to mainScreen, one here.
        assertEquals(1, TestDevice.pickerGrid(main).getAdapter().getItemCount());
    }

    @Test
    public void deniedStorageShowsWhyAndOpensSettingsAndTurnOnAsksAgain() {
        // Built with Robolectric directly instead of TestDevice.mainScreen, so no photos are
        // provided before permissions are denied.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestDevice.denyPermissions(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.withOutPermissionLayoutID).getVisibility());
        // A denial both swaps in the explanation layout and sends the user to the app's system
        // settings page at once, with no extra tap.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        main.findViewById(R.id.turnOnButtonID).performClick();
        // Idle lets queued main-looper work run, so the renewed permission request has started
        // Dexter's own activity before it is checked.
        TestDevice.idle();
        assertEquals(DexterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storageSwitchedOnInSettingsShowsThePickerOnReturn() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestDevice.denyPermissions(controller.get());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(controller.get()).getNextStartedActivity().getAction());
        // Pausing and stopping stand for leaving the app for settings. The grant and two new
        // photos are put in place while the screen is stopped, and restart plus resume must reload
        // the picker from the media store.
        controller.pause().stop();
        TestDevice.grantStorage();
        TestDevice.mediaStore(TestDevice.photos(2).toArray(new File[0]));
        controller.restart().resume();
        TestDevice.idle();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.withPermissionLayoutID).getVisibility());
        assertEquals(2, TestDevice.pickerGrid(controller.get()).getAdapter().getItemCount());
    }

    @Test
    public void pickedPhotosShowOnlyTemplatesWithThatManyFramesAsPreviews() throws Exception {
        MainActivity main = withThreePicked();
        RecyclerView strip = templates(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.choose_collage_item_layout).getVisibility());
        // Three picks leave two templates. Position 0 is the free one and position 1 the locked
        // one, and later tests rely on that order.
        assertEquals(2, strip.getAdapter().getItemCount());
        // Each cell's first child is a live FrameCollageLayout preview with one child per frame,
        // three here.
        RelativeLayout cell = strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemcontainerLayout);
        assertTrue(cell.getChildAt(0) instanceof FrameCollageLayout);
        assertEquals(3, ((FrameCollageLayout) cell.getChildAt(0)).getChildCount());
    }

    @Test
    public void freeTemplateOpensTheEditorWithThePaths() throws Exception {
        MainActivity main = withThreePicked();
        templates(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemcontainerLayout).performClick();
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(FrameDetailActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives the frame count and the same picked paths, in the order
        // AppPreferences holds them.
        assertEquals(3, editor.getIntExtra("imageInTemplateCount", 0));
        assertEquals(AppPreferences.getInstance().getImagePaths(), editor.getStringArrayListExtra("imagePaths"));
    }

    @Test
    public void lockedTemplateOpensThePurchaseScreen() throws Exception {
        MainActivity main = withThreePicked();
        View locked = templates(main).findViewHolderForAdapterPosition(1).itemView;
        // The pro badge is the visible mark of a locked template.
        assertEquals(View.VISIBLE, locked.findViewById(R.id.iv_pro).getVisibility());
        locked.findViewById(R.id.itemcontainerLayout).performClick();
        assertEquals(PurchaseActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPurchaseUnlocksTheLockedTemplates() throws Exception {
        MainActivity main = withThreePicked();
        // StoreGrant.purchased feeds a purchase into the billing data source held by the
        // application's container. After idle, the strip already on screen must rebind without the
        // badge, and the same tap now reaches the editor.
        StoreGrant.purchased(((CollageApplication) main.getApplication()).appContainer.getBillingRepository().getBillingDataSource(),
                ProductIds.SUBSCRIPTION_SKUS[0]);
        TestDevice.idle();
        View locked = templates(main).findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.GONE, locked.findViewById(R.id.iv_pro).getVisibility());
        locked.findViewById(R.id.itemcontainerLayout).performClick();
        assertEquals(FrameDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theStripShowsEveryPickAndATapDeselectsThatPhotoEverywhere() throws Exception {
        MainActivity main = withThreePicked();
        // Copy the paths before any deselect, because the later check compares against the
        // original order.
        ArrayList<String> picked = new ArrayList<>(AppPreferences.getInstance().getImagePaths());
        RecyclerView strip = main.findViewById(R.id.collage_selectedItemsRecyclerView);
        assertEquals(3, strip.getAdapter().getItemCount());

        // Tapping the middle thumbnail, position 1, removes the second pick. The strip drops to
        // two, the grid badges renumber from 1, 2, 3 to 1, blank, 2, the stored paths keep picks 0
        // and 2, and the first template preview shrinks to two frames.
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        TestDevice.idle();
        assertEquals(2, strip.getAdapter().getItemCount());
        assertEquals(Arrays.asList("1", "", "2"), Arrays.asList(TestDevice.badge(main, 0), TestDevice.badge(main, 1), TestDevice.badge(main, 2)));
        assertEquals(Arrays.asList(picked.get(0), picked.get(2)), AppPreferences.getInstance().getImagePaths());
        View cell = templates(main).findViewHolderForAdapterPosition(0).itemView;
        assertEquals(2, ((FrameCollageLayout) ((RelativeLayout) cell.findViewById(R.id.itemcontainerLayout)).getChildAt(0)).getChildCount());

        // After deselect empties everything, a fresh single pick followed by a tap on its
        // thumbnail must leave the selection empty again. This covers removing the last item
        // through the strip.
        main.findViewById(R.id.deselect).performClick();
        TestDevice.idle();
        assertEquals(0, strip.getAdapter().getItemCount());
        TestDevice.tapPhotos(main, 1);
        assertEquals(1, strip.getAdapter().getItemCount());
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestDevice.idle();
        assertTrue(AppPreferences.getInstance().isEmpty());
    }

    @Test
    public void deselectEmptiesTheSelection() throws Exception {
        MainActivity main = withThreePicked();
        main.findViewById(R.id.deselect).performClick();
        TestDevice.idle();
        assertTrue(AppPreferences.getInstance().isEmpty());
        // With no picks the template strip is empty, the intro banner comes back, and grid badges
        // are cleared.
        assertEquals(0, templates(main).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.init_collage_banner).getVisibility());
        assertEquals("", TestDevice.badge(main, 0));

        // a deselect while the picks still decode takes the spinner away
        List<Runnable> decoding = new ArrayList<>();
        // Queue async tasks instead of running them, so the decode for the new pick never
        // completes and only the deselect can hide the spinner.
        ShadowPausedAsyncTask.overrideExecutor(decoding::add);
        TestDevice.tapPhotos(main, 0);
        assertEquals(View.VISIBLE, main.progressBar.getVisibility());
        main.findViewById(R.id.deselect).performClick();
        assertEquals(View.INVISIBLE, main.progressBar.getVisibility());
    }

    @Test
    public void menuAndProButtonsOpenTheirScreens() throws Exception {
        MainActivity main = TestDevice.mainScreen(TestDevice.photos(1));
        main.findViewById(R.id.menuBtn).performClick();
        assertEquals(MenuActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.pro_btn).performClick();
        assertEquals(PurchaseActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backNeedsASecondPressToExit() throws Exception {
        MainActivity main = TestDevice.mainScreen(TestDevice.photos(1));
        // The first back press only warns with a toast. The second one finishes the activity.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals("Double tap to exit!", ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
