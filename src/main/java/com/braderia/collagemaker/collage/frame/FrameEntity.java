/*
 * A Parcelable holder for a 3x3 Matrix and an image Uri. The matrix travels as its nine float
 * values and is rebuilt with setValues, so the private Parcel constructor must read the fields in
 * the order writeToParcel writes them.
 */
package com.braderia.collagemaker.collage.frame;

import android.graphics.Matrix;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class FrameEntity implements Parcelable {
    private Matrix matrix = new Matrix();
    private Uri uri;

    public FrameEntity() {
    }

    private FrameEntity(Parcel in) {
        // readFloatArray needs an array of exactly the written length, nine here, or it throws.
        float[] values = new float[9];
        in.readFloatArray(values);
        matrix.setValues(values);
        uri = in.readParcelable(Uri.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        float[] values = new float[9];
        matrix.getValues(values);
        dest.writeFloatArray(values);
        dest.writeParcelable(uri, flags);

    }

    public static final Parcelable.Creator<FrameEntity> CREATOR = new Parcelable.Creator<FrameEntity>() {
        public FrameEntity createFromParcel(Parcel in) {
            return new FrameEntity(in);
        }

        public FrameEntity[] newArray(int size) {
            return new FrameEntity[size];
        }
    };
}
