/*
 * Holds a titled, ordered filter group and its list of item strings. Gson fills it from JSON
 * through the SerializedName keys, and it is passed between components as a Parcelable. The Parcel
 * constructor reads title, order and items in the same order that writeToParcel writes them.
 */
package com.braderia.collagemaker.collage.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FilterCategory implements Serializable, Parcelable {
	
	@SerializedName("title")
	private String title;
	
	@SerializedName("order")
	private int order;

	@SerializedName("items")
	private List<String> items;

    /**
     * The no-argument constructor lets Gson create instances before it sets the fields.
     */
    public FilterCategory(){}

    protected FilterCategory(Parcel in) {
        title = in.readString();
        order = in.readInt();
        // createStringArrayList rebuilds the list written by writeStringList and gives null if a
        // null list was written.
        items = in.createStringArrayList();
    }

    public static final Creator<FilterCategory> CREATOR = new Creator<FilterCategory>() {
        @Override
        public FilterCategory createFromParcel(Parcel in) {
            return new FilterCategory(in);
        }

        @Override
        public FilterCategory[] newArray(int size) {
            return new FilterCategory[size];
        }
    };

    /**
     * Throws if items is null, for example when the JSON had no "items" key, or if pos is out of
     * range.
     */
    public String getItem(int pos){
        return items.get(pos);
    }

	public List<String> getItems(){
		return items;		
	}	
	
	public int getOrder(){
		return order;
	}
	
	public String getTitle(){
		return title;
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(order);
        dest.writeStringList(items);
    }
}
