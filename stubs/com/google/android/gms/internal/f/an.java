/*
 * Stand-in for Google Play services' internal an, which w holds and writes (its library is not
 * served): a Parcelable with its CREATOR and nothing more.
 */
package com.google.android.gms.internal.f;

import android.os.Parcel;
import android.os.Parcelable;

public final class an implements Parcelable {
    public static final Creator<an> CREATOR = new Creator<an>() {
        @Override
        public an createFromParcel(Parcel parcel) {
            return new an();
        }

        @Override
        public an[] newArray(int size) {
            return new an[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }
}
