/*
 * Hosts the filter category pages: a ViewPager fed by CategoryPagerAdapter with the categories
 * from DataController.instance, plus a tab strip with one tab per category. Swiping is turned off,
 * so pages change only when a tab is picked, which calls selectTab. setBitmap must be called
 * before the view is created, because the adapter receives the bitmap at that point.
 */
package com.braderia.collagemaker.collage.filters;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.braderia.collagemaker.collage.filteredbitmapgenerator.DataController;
import com.braderia.collagemaker.collage.model.FilterCategory;
import com.braderia.collagemaker.collage.tabstrip.TabStripHelper;
import com.lantanor.kgspickerCollage.kgsnavigationtabstrip.TabItem;
import com.kitegames.collagemaker.R;

import java.util.ArrayList;
import java.util.List;

public class FilterChooserFragment extends BaseFilterFragment {

    private static final String TAG = FilterChooserFragment.class.getName();

    private ScrollingControllableViewPager viewPager;
    private RecyclerView tabRecyclerView;

    private Bitmap bitmap;
    private Bundle savedState;

    private CategoryPagerAdapter adapter;

    /**
     * Tabs follow the order of the category list, so each tab index equals its page index. Each
     * tab gets the category title and 0 as its second argument.
     */
    private List<TabItem> buildTabItems() {
        List<TabItem> tabItems = new ArrayList<>();
        List<FilterCategory> filterCategories = DataController.instance.getFilterCategories();

        for(FilterCategory category: filterCategories) {
            TabItem tabItem = new TabItem(category.getTitle(), 0);
            tabItems.add(tabItem);
        }

        return tabItems;
    }

    /**
     * Moves the pager to the tab's position with a smooth scroll. This relies on the tab list and
     * the pager being built from the same category list.
     */
    private void selectTab(List<FilterCategory> categories, int position) {
        viewPager.setCurrentItem(position, true);
        FilterCategory category = categories.get(position);
        String title = category.getTitle();

    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.savedState = savedInstanceState;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter_chooser, container, false);
        List<FilterCategory> categories = DataController.instance.getFilterCategories();

        adapter = new CategoryPagerAdapter(
                getContext(),
                getChildFragmentManager(),
                categories,
                bitmap
        );

        viewPager = view.findViewById(R.id.categoryViewPager);
        viewPager.setPagingEnabled(false);
        // ViewPager raises limits below 1 up to 1, so neighbouring pages are still created.
        // FilterCategoryFragment relies on the user-visible hint to tell which page is actually
        // shown.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(adapter);

        View tabItemIndicator = view.findViewById(R.id.view_item_indicator);
        tabRecyclerView = view.findViewById(R.id.recycler_view_tab_strip);
        tabRecyclerView.setHasFixedSize(true);
        // Tells the tab strip whether the fragment is being recreated from saved state. Each tab
        // choice calls selectTab, which is the only way pages change because touch paging is
        // turned off.
        TabStripHelper.setupTabStrip(
                tabRecyclerView,
                tabItemIndicator,
                buildTabItems(),
                savedInstanceState != null,
                (position) -> selectTab(categories, position)
        );

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }
}
