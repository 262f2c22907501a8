/*
 * Holds eleven values (three strings, one fq, three longs, one boolean and three an objects) and
 * writes them to a Parcel in SafeParcelable format. Each value goes under a fixed field id from 2
 * to 12, in the order the fields are declared. The x creator reads them back by the same ids and
 * rebuilds an instance through the eleven-argument constructor. The copy constructor makes a
 * second instance holding the same values.
 */
package com.google.android.gms.internal.f;

import android.os.Parcel;
import android.os.Parcelable;

public final class w extends com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable {
    /**
     * Android uses this creator to rebuild instances from a Parcel, so its field ids must stay in
     * step with the ids written in writeToParcel.
     */
    public static final Parcelable.Creator<w> CREATOR = new x();
    public String a;
    public String b;
    public fq c;
    public long d;
    public boolean e;
    public String f;
    public an g;
    public long h;
    public an i;
    public long j;
    public an k;

    /**
     * Copies each field from entry, but the fq and an references are shared rather than cloned, so
     * both instances point at the same objects. A null entry fails in checkNotNull before any
     * field is assigned.
     */
    w(w entry) {
        super();
        com.google.android.gms.common.internal.Preconditions.checkNotNull(entry);
        this.a = entry.a;
        this.b = entry.b;
        this.c = entry.c;
        this.d = entry.d;
        this.e = entry.e;
        this.f = entry.f;
        this.g = entry.g;
        this.h = entry.h;
        this.i = entry.i;
        this.j = entry.j;
        this.k = entry.k;
    }
    
    /**
     * Parameters come in field-id order, 2 through 12, which is the order x passes them after
     * reading the parcel.
     */
    w(String firstText, String secondText, fq fqValue, long firstNumber, boolean flag, String thirdText, an firstAn, long secondNumber, an secondAn, long thirdNumber, an thirdAn) {
        super();
        this.a = firstText;
        this.b = secondText;
        this.c = fqValue;
        this.d = firstNumber;
        this.e = flag;
        this.f = thirdText;
        this.g = firstAn;
        this.h = secondNumber;
        this.i = secondAn;
        this.j = thirdNumber;
        this.k = thirdAn;
    }
    
    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The header start is kept so that finishObjectHeader can go back and record the object's
        // total length, which the reader uses to find where the object ends.
        int headerStart = com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.beginObjectHeader(parcel);
        // Passing false means a null string or parcelable is left out of the parcel instead of
        // being written as a null; the reader then keeps its null default for that id.
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeString(parcel, 2, this.a, false);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeString(parcel, 3, this.b, false);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeParcelable(parcel, 4, this.c, i, false);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeLong(parcel, 5, this.d);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeBoolean(parcel, 6, this.e);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeString(parcel, 7, this.f, false);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeParcelable(parcel, 8, this.g, i, false);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeLong(parcel, 9, this.h);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeParcelable(parcel, 10, this.i, i, false);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeLong(parcel, 11, this.j);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeParcelable(parcel, 12, this.k, i, false);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.finishObjectHeader(parcel, headerStart);
    }
}
