/*
 * Runs the shared part of the collage editor and leaves drawing, backgrounds and selection to
 * subclasses through abstract methods. onCreate keeps only the templates with as many pieces as
 * photos were picked, waits for the container to get a size before the first buildLayout, and sets
 * up the bottom bar and layouts list. Bar clicks switch which of three panels is visible. The
 * layouts list and the ratio menu item rebuild the current collage, and a filter broadcast
 * re-applies the filter texture to it. The receiver registered in onCreate is unregistered in
 * onDestroy.
 */
package com.braderia.collagemaker.collage.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braderia.collagemaker.collage.CollageApplication;
import com.braderia.collagemaker.collage.adapter.BottomBarAdapter;
import com.braderia.collagemaker.collage.adapter.TemplateAdapter;
import com.braderia.collagemaker.collage.billings.PurchaseActivity;
import com.braderia.collagemaker.collage.callback.FragmentHost;
import com.braderia.collagemaker.collage.filteredbitmapgenerator.DataController;
import com.braderia.collagemaker.collage.filteredbitmapgenerator.FilterCategoryLoader;
import com.braderia.collagemaker.collage.filteredbitmapgenerator.ImageLoader;
import com.braderia.collagemaker.collage.filters.FilterAdapter;
import com.braderia.collagemaker.collage.filters.FilterChooserFragment;
import com.braderia.collagemaker.collage.frame.FrameCollageLayout;
import com.braderia.collagemaker.collage.frame.FrameImageView;
import com.braderia.collagemaker.collage.model.BottomBarItem;
import com.braderia.collagemaker.collage.model.FilterCategory;
import com.braderia.collagemaker.collage.model.TemplateItem;
import com.braderia.collagemaker.collage.ui.colorchooser.ColorChooserFragment;
import com.braderia.collagemaker.collage.utils.AppPreferences;
import com.braderia.collagemaker.collage.utils.BitmapLoader;
import com.braderia.collagemaker.collage.utils.BottomBarProvider;
import com.braderia.collagemaker.collage.utils.template.TemplateLoader;
import com.kitegames.collagemaker.R;

import java.util.ArrayList;

/**
 * The collage editor's frame: picks the template the start screen chose, builds the collage once
 * the container has a size (and again on an aspect-ratio change), and hosts the bottom bar with its
 * panels: other layouts, border, filters, background and replace.
 */
public abstract class BaseTemplateDetailActivity extends AppCompatActivity implements FragmentHost,
        BottomBarAdapter.BottomBarListener, TemplateAdapter.OnTemplateClickListener, ColorChooserFragment.Listener {

    protected RelativeLayout containerLayout;
    /** 0 square, 2 golden rectangle, anything else the free shape of the container. */
    protected int ratioMode = 1;
    /** How much larger than the screen collage the saved image is. */
    protected float outputScale = 1f;

    /**
     * Holds only templates with the picked photo count; positions from the layouts list and the
     * intent's index point into this list.
     */
    private final ArrayList<TemplateItem> templates = new ArrayList<>();
    private TemplateItem currentTemplate;
    private ArrayList<BottomBarItem> barItems;
    private BottomBarAdapter barAdapter;
    private TemplateAdapter layoutsAdapter;
    private View layoutsList;
    private View borderPanel;
    private View optionPanel;

    /** The chooser stored a filter: every frame shows it, unless it is locked for a non-buyer. */
    private final BroadcastReceiver filterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the selection the DataController holds; a locked filter for a non-buyer is
            // ignored, and the frames stay as they were.
            DataController.FilterSelection selection = DataController.instance.getSelection();
            if (FilterAdapter.isLocked(selection.category, selection.filter, isPurchased())) {
                return;
            }
            // Cleared first, so filter 0, or a category order that no loaded category has, leaves
            // the frames unfiltered.
            FrameImageView.filterTexture = null;
            for (FilterCategory category : DataController.instance.getFilterCategories()) {
                if (category.getOrder() == selection.category && selection.filter != 0) {
                    FrameImageView.filterTexture = ImageLoader.getInstance().decodeBitmap(category.getItem(selection.filter));
                }
            }
            ((FrameCollageLayout) containerLayout.getChildAt(0)).applyFilter();
        }
    };

    /**
     * The layout resource given to setContentView; it must contain the container, bottom bar,
     * layouts list and panels looked up here.
     */
    protected abstract int getLayoutId();

    /**
     * Called once the container has a size, and again on each template or ratio change.
     */
    protected abstract void buildLayout(TemplateItem template);

    protected abstract void showProgress();

    protected abstract void onSelectionCleared();

    public abstract Bitmap renderCollageBitmap();

    public abstract void setBackgroundImage(int index);

    public abstract void setBackgroundColorFromIndex(int colorIndex);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // From SDK 33 on, the flag lets only the app's own broadcasts reach the receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(filterReceiver, new IntentFilter("filter_selected"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(filterReceiver, new IntentFilter("filter_selected"));
        }
        // The receiver is registered before this early return, and finish still leads to
        // onDestroy, which unregisters it.
        if (savedInstanceState != null) {
            // The picked photos live only in memory, so a recreated editor starts the app over.
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            return;
        }
        // A missing extra gives 0, which keeps only templates with no pieces.
        int imageCount = getIntent().getIntExtra("imageInTemplateCount", 0);
        for (TemplateItem template : TemplateLoader.load(this)) {
            if (template.getPieces().size() == imageCount) {
                templates.add(template);
            }
        }
        // The intent's index must lie within the filtered list.
        currentTemplate = templates.get(getIntent().getIntExtra("selectedTemplateIndex", 0));

        containerLayout = findViewById(R.id.collage_container);
        // A tap on the bare container, outside any frame, clears the frame selection.
        containerLayout.setOnClickListener(v -> onSelectionCleared());
        containerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layout passes before measuring report a zero size. The listener removes itself
                // before building, so the layout pass that buildLayout causes does not build
                // again.
                if (containerLayout.getWidth() > 0 && containerLayout.getHeight() > 0) {
                    containerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    buildLayout(currentTemplate);
                }
            }
        });

        ImageLoader.getInstance().init(getApplicationContext());
        // Categories stay in the DataController across editors, so they are loaded only the first
        // time.
        if (DataController.instance.getFilterCategories().isEmpty()) {
            DataController.instance.setFilterCategories(FilterCategoryLoader.loadCategories(this));
        }
        // a new collage starts unfiltered
        DataController.instance.setSelection(new DataController.FilterSelection(0, 0));
        FrameImageView.filterTexture = null;
        setupBottomBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(filterReceiver);
    }

    private boolean isPurchased() {
        // Asks the billing repository in the application's container; locked templates and filters
        // depend on this answer.
        return ((CollageApplication) getApplication()).appContainer.getBillingRepository().isPurchased();
    }

    private void setupBottomBar() {
        layoutsList = findViewById(R.id.editor_layouts_list);
        borderPanel = findViewById(R.id.editor_border_panel);
        optionPanel = findViewById(R.id.editor_option_panel);

        barItems = BottomBarProvider.getBottomBarItems();
        // The screen width lets the adapter size the bar items.
        barAdapter = new BottomBarAdapter(barItems, this, getResources().getDisplayMetrics().widthPixels);
        RecyclerView bar = findViewById(R.id.editor_bottom_bar);
        bar.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        bar.setAdapter(barAdapter);

        layoutsAdapter = new TemplateAdapter(templates, this, this, isPurchased());
        layoutsAdapter.setCellSize(getResources().getDimensionPixelSize(R.dimen.editor_layout_cell));
        // The layouts list view must be a RecyclerView.
        RecyclerView layouts = (RecyclerView) layoutsList;
        layouts.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        layouts.setAdapter(layoutsAdapter);
    }

    /** Highlights the bar item and shows its panel. */
    private void showPanel(int position, View panel) {
        // Exactly one item, the one at position, is marked selected.
        for (int i = 0; i < barItems.size(); i++) {
            barItems.get(i).setSelected(i == position);
        }
        barAdapter.notifyDataSetChanged();
        // Each panel is visible only when it is the one passed; passing any other view hides all
        // three.
        layoutsList.setVisibility(panel == layoutsList ? View.VISIBLE : View.GONE);
        borderPanel.setVisibility(panel == borderPanel ? View.VISIBLE : View.GONE);
        optionPanel.setVisibility(panel == optionPanel ? View.VISIBLE : View.GONE);
    }

    private void showOption(int position, Fragment fragment) {
        // Each option replaces the fragment in the option panel, so only the latest filter or
        // background chooser is kept.
        getSupportFragmentManager().beginTransaction().replace(R.id.editor_option_panel, fragment).commit();
        showPanel(position, optionPanel);
    }

    @Override
    public void onLayoutsSelected(int position) {
        showPanel(position, layoutsList);
    }

    @Override
    public void onBorderSelected(int position) {
        showPanel(position, borderPanel);
    }

    /** Filter thumbnails show the first photo. */
    @Override
    public void onFiltersSelected(int position) {
        // Needs at least one picked path. The cached filter copy is used when present; otherwise
        // the file is decoded at BitmapLoader's sample size.
        String path = AppPreferences.getInstance().getImagePaths().get(0);
        Bitmap photo = AppPreferences.getInstance().getFilterBitmap(path);
        FilterChooserFragment filters = new FilterChooserFragment();
        filters.setBitmap(photo != null ? photo : BitmapLoader.load(path));
        showOption(position, filters);
    }

    @Override
    public void onBackgroundSelected(int position) {
        ColorChooserFragment background = new ColorChooserFragment();
        // Passes the purchase state along with this activity as the listener.
        background.setListener(this, isPurchased());
        showOption(position, background);
    }

    @Override
    public void onReplaceSelected(int position) {
        // The bar position is passed on as the index.
        onReplaceImageClick(position);
    }

    /** Another layout with the same number of photos; a locked one needs a purchase. */
    @Override
    public void onTemplateClick(int position, boolean enabled) {
        // The list's items are reset before either branch runs. When enabled is true and nothing
        // is bought, the purchase screen slides up and the current template stays.
        layoutsAdapter.setItems(templates);
        if (enabled && !isPurchased()) {
            startActivity(new Intent(this, PurchaseActivity.class));
            overridePendingTransition(R.anim.bottom_up, R.anim.nothing);
            return;
        }
        // Otherwise the picked layout replaces the current one and the collage is rebuilt.
        currentTemplate = templates.get(position);
        buildLayout(currentTemplate);
    }

    @Override
    public void onColorSelected(int position) {
        // Background changes go to the subclass, which owns the drawing.
        setBackgroundColorFromIndex(position);
    }

    @Override
    public void onPatternSelected(int position) {
        setBackgroundImage(position);
    }

    /** Subclasses start replacing a frame's photo; the frame itself needs nothing more. */
    public void onReplaceImageClick(int index) {
    }

    /** The picker covered the collage; reload the frames with their current photos. */
    protected void onPickerClosed() {
        showProgress();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the ratio item handled below.
        getMenuInflater().inflate(R.menu.menu_frame_detail, menu);
        return true;
    }

    /** The ratio item steps through free, square and golden rectangle. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_ratio) {
            // (mode + 2) % 3 steps 1 to 0 to 2 and back to 1: free, square, golden, then free
            // again.
            ratioMode = (ratioMode + 2) % 3;
            buildLayout(currentTemplate);
            return true;
        }
        // Other items fall back to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
