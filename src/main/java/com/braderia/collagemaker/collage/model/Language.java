/*
 * Parcelable holder of a template's language code, name and description.
 */
package com.braderia.collagemaker.collage.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A template's name and description in one language. */
public class Language implements Parcelable {
    private String code;
    private String name;
    private String description;

    /**
     * Reads the three strings in the order writeToParcel writes them; changing one order without
     * the other mixes up the fields.
     */
    protected Language(Parcel in) {
        code = in.readString();
        name = in.readString();
        description = in.readString();
    }

    public static final Creator<Language> CREATOR = new Creator<Language>() {
        @Override
        public Language createFromParcel(Parcel in) {
            return new Language(in);
        }

        @Override
        public Language[] newArray(int size) {
            return new Language[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(description);
    }
}
