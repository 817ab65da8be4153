/*
 * Rebuilds Order objects from a Parcel by reading one Bundle and passing it to the Order
 * constructor, and makes Order arrays of a given size.
 */
package com.draratro.playnow.android.billing;

import android.os.Parcel;
import android.os.Parcelable;

final class OrderParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        return new Order(in.readBundle());
    }

    @Override
    public final Object[] newArray(int size) {
        return new Order[size];
    }
}
