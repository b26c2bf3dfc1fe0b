/*
 * Holds one bottom bar entry, made of an icon resource id, a text resource id, a label and a
 * selected flag, and carries it across Android Parcels. writeToParcel and the Parcel constructor
 * use the same field order: label, icon, text, then selected wrapped in a one-element boolean
 * array. Because Parcels are read by position, the two must change together.
 */
package com.braderia.collagemaker.collage.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BottomBarItem implements Parcelable{
	private int iconRes;
	private int textRes;
	private String label;
	private boolean selected = false;

	public BottomBarItem() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; any mismatch shifts every
	 * later value.
	 */
	public BottomBarItem(Parcel in) {
		label = in.readString();
		iconRes = in.readInt();
		textRes = in.readInt();

		// readBooleanArray needs an array of the written length, so a length-one array is used to
		// hold the selected flag.
		boolean[] arr = new boolean[1];
		in.readBooleanArray(arr);
		selected = arr[0];
	}

	public static final Parcelable.Creator<BottomBarItem> CREATOR = new Parcelable.Creator<BottomBarItem>() {
		public BottomBarItem createFromParcel(Parcel in) {
			return new BottomBarItem(in);
		}

		public BottomBarItem[] newArray(int size) {
			return new BottomBarItem[size];
		}
	};

	public int getIconRes() {
		return iconRes;
	}

	public int getTextRes() {
		return textRes;
	}
	public String getLabel() {
		return label;
	}

	public boolean isSelected() {
		return selected;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public void setTextRes(int textRes) {
		this.textRes = textRes;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(label);
		dest.writeInt(iconRes);
		dest.writeInt(textRes);
		boolean[] arr = new boolean[1];
		arr[0] = selected;
		dest.writeBooleanArray(arr);
	}
}
