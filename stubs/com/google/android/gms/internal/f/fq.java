/*
 * Stand-in for Google Play services' internal fq, which w holds and writes (its library is not
 * served): a Parcelable with its CREATOR and nothing more.
 */
package com.google.android.gms.internal.f;

import android.os.Parcel;
import android.os.Parcelable;

public final class fq implements Parcelable {
    public static final Creator<fq> CREATOR = new Creator<fq>() {
        @Override
        public fq createFromParcel(Parcel parcel) {
            return new fq();
        }

        @Override
        public fq[] newArray(int size) {
            return new fq[size];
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
