/*
 * Pages one FilterCategoryFragment per FilterCategory in a FragmentStatePagerAdapter, handing each
 * new fragment its category and the one bitmap shared by every page; tab titles are the category
 * titles with the first letter upper-cased.
 */
package com.braderia.collagemaker.collage.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.braderia.collagemaker.collage.model.FilterCategory;

import java.util.List;

public class CategoryPagerAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = "CategoryPagerAdapter";
    private Bitmap bitmap;
    private List<FilterCategory> categories;

     CategoryPagerAdapter(Context context, FragmentManager fm, List<FilterCategory> categories, Bitmap bitmap) {
        super(fm);
        this.bitmap = bitmap;
        this.categories = categories;
        Log.d(TAG, "size of category: " + this.categories.size());
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Fragment getItem(int position) {
        Log.d(TAG, "getItem : ");
        FilterCategoryFragment fragment = new FilterCategoryFragment();
        fragment.setCategory(categories.get(position), bitmap);

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = categories.get(position).getTitle();
        // For example, "vintage" becomes "Vintage"; an empty title makes substring(0, 1) throw
        // StringIndexOutOfBoundsException.
        return title.substring(0, 1).toUpperCase() + title.substring(1);
    }
}
