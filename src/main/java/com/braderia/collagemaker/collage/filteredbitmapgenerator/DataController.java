/*
 * Keeps the filter category list and the current filter selection in memory for the whole process.
 * Screens reach them through static instances instead of passing them to each other.
 * FilterSelection pairs a category number with a filter position and can be carried in a Parcel.
 */
package com.braderia.collagemaker.collage.filteredbitmapgenerator;

import android.os.Parcel;
import android.os.Parcelable;

import com.braderia.collagemaker.collage.model.FilterCategory;

import java.util.ArrayList;
import java.util.List;

public class DataController {

    /**
     * Starts as an empty list, so readers get no categories until setFilterCategories runs. The
     * setter stores the list it is given, not a copy.
     */
    private List<FilterCategory> filterCategories =  new ArrayList<FilterCategory>();

    private FilterSelection selection;

    /**
     * sharedInstance and instance are two separate objects. getInstance returns sharedInstance,
     * while code that reads the public instance field sees a different category list and
     * selection.
     */
    static DataController sharedInstance = new DataController();
    public static DataController instance = new DataController();

    public static DataController getInstance() {
        return sharedInstance;
    }

    public List<FilterCategory> getFilterCategories() {
        return filterCategories;
    }

    /**
     * Null until setSelection is called for the first time.
     */
    public FilterSelection getSelection() {
        return selection;
    }

    public void setFilterCategories(List<FilterCategory> filterCategories) {
        this.filterCategories = filterCategories;
    }

    public void setSelection(FilterSelection selection) {
        this.selection = selection;
    }

    public static class FilterSelection implements Parcelable {
        /**
         * In the fragments shown, category is compared with FilterCategory.getOrder() and filter
         * is used as a list position.
         */
        public int category;
        public int filter;

        public FilterSelection(int category, int filter) {
            this.category = category;
            this.filter = filter;
        }

        /**
         * Reads category and then filter, the same order writeToParcel writes them. Changing one
         * order without the other swaps the two values.
         */
        protected FilterSelection(Parcel in) {
            category = in.readInt();
            filter = in.readInt();
        }

        public static final Creator<FilterSelection> CREATOR = new Creator<FilterSelection>() {
            @Override
            public FilterSelection createFromParcel(Parcel in) {
                return new FilterSelection(in);
            }

            @Override
            public FilterSelection[] newArray(int size) {
                return new FilterSelection[size];
            }
        };

        @Override
        public int describeContents() {
            // Returns 0 because the parcel holds only two ints and no special objects such as file
            // descriptors.
            return 0;
        }

        @Override
        public String toString() {
            return "category: " + category + " filter: " + filter;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(category);
            dest.writeInt(filter);
        }
    }
}
