/*
 * Rebuilds DownloadModel instances from a Parcel and creates typed arrays of them for
 * DownloadModel.CREATOR.
 */
package com.galmeza.model;

import android.os.Parcel;
import android.os.Parcelable;

final class DownloadModelCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel source) {
        return new DownloadModel(source);
    }


    @Override
    public Object[] newArray(int size) {
        return new DownloadModel[size];
    }
}
