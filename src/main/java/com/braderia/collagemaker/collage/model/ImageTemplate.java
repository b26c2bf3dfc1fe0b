/*
 * Extends ItemInfo with an id, a path, a name, a description and an array of Language entries, and
 * parcels these after the ItemInfo fields. The languages array is written as a count, followed by
 * the typed array only when the count is positive. The Parcel constructor mirrors this, so a null
 * array and an empty array both come back as null.
 */
package com.braderia.collagemaker.collage.model;

import android.os.Parcel;

public class ImageTemplate extends ItemInfo {
    private long id;
    private String path;
    private String name;
    private String description;
    private Language[] languages;

    public ImageTemplate() {
        super();
    }

    protected ImageTemplate(Parcel in) {
        super(in);

        // A count of 0 means no array was written, so nothing more is read and languages stays
        // null.
        int len = in.readInt();
        if (len > 0) {
            languages = new Language[len];
            in.readTypedArray(languages, Language.CREATOR);
        }
        id = in.readLong();
        name = in.readString();
        path = in.readString();
        description = in.readString();
    }

    public static final Creator<ImageTemplate> CREATOR = new Creator<ImageTemplate>() {
        @Override
        public ImageTemplate createFromParcel(Parcel in) {
            return new ImageTemplate(in);
        }

        @Override
        public ImageTemplate[] newArray(int size) {
            return new ImageTemplate[size];
        }
    };

    public String getName(){
        return name;
    }

    public String getPath(){
        return path;
    }

    public void setName(String name){
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A null array and a zero-length array both write a count of 0; for example, three entries
        // write 3 and then the array.
        int len = ((languages != null && languages.length > 0) ? languages.length : 0);
        dest.writeInt(len);
        if (languages != null && len > 0) {
            dest.writeTypedArray(languages, flags);
        }
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(description);
    }
}
