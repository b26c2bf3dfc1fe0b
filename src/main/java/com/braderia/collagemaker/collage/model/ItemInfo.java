/*
 * Base Parcelable for catalog items, holding a title, subtitle, icon URL, category, tag, locked
 * flag, timestamp and sort order. Subclasses such as ImageTemplate call the Parcel constructor and
 * writeToParcel first and then append their own fields. This field order is therefore the prefix
 * of every subclass's parcel and must stay in step on both sides.
 */
package com.braderia.collagemaker.collage.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemInfo implements Parcelable {
	private String title;
	private String subtitle;
	private String iconUrl;
	private String category;
	private String tag;
	private boolean locked = false;
	private long timestamp;
	private int sortOrder = 0;

	public ItemInfo() {
	}

	protected ItemInfo(Parcel in) {
		title = in.readString();
		subtitle = in.readString();
		iconUrl = in.readString();

		// The locked flag travels in a one-element boolean array, matching writeToParcel.
		boolean[] arr = new boolean[1];
		in.readBooleanArray(arr);
		locked = arr[0];
		sortOrder = in.readInt();
		category = in.readString();
		tag = in.readString();
		timestamp = in.readLong();
	}

	/**
	 * This creator builds a plain ItemInfo; a subclass needs its own CREATOR to be rebuilt as its
	 * own type.
	 */
	public static final Creator<ItemInfo> CREATOR = new Creator<ItemInfo>() {
		@Override
		public ItemInfo createFromParcel(Parcel in) {
			return new ItemInfo(in);
		}

		@Override
		public ItemInfo[] newArray(int size) {
			return new ItemInfo[size];
		}
	};

	public String getTitle(){
		return title;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public void setTitle(String title){
		this.title = title;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(subtitle);
		dest.writeString(iconUrl);
		boolean[] arr = new boolean[1];
		arr[0] = locked;
		dest.writeBooleanArray(arr);
		dest.writeInt(sortOrder);
		dest.writeString(category);
		dest.writeString(tag);
		dest.writeLong(timestamp);
	}
}
