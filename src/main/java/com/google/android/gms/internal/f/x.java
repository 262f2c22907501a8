/*
 * Rebuilds a w from a Parcel written by w.writeToParcel. It reads the object header to learn where
 * the object ends, then reads one field header at a time and stores each value according to its
 * field id. Finally it hands all eleven values to w's constructor. Ids may arrive in any order,
 * and the loop stops only when the read position reaches the end recorded in the header.
 */
package com.google.android.gms.internal.f;

import android.os.Parcel;
import android.os.Parcelable;

public final class x implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Returns the position just past this object's data; the loop below must not read beyond
        // it.
        int end = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.validateObjectHeader(parcel);
        // These are the defaults for any id missing from the parcel, such as a null string or an
        // that the writer left out: numbers stay 0, the flag stays false and objects stay null.
        long firstNumber = 0;
        long secondNumber = 0;
        long thirdNumber = 0;
        String firstText = null;
        String secondText = null;
        fq fqValue = null;
        String thirdText = null;
        an firstAn = null;
        an secondAn = null;
        an thirdAn = null;
        boolean flag = false;
        while(parcel.dataPosition() < end) {
            int header = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readHeader(parcel);
            // Each case must match the id that w writes for that value; for example, id 9 is the
            // second long, which ends up in w's h. If an id appears twice, the later value
            // overwrites the earlier one.
            switch(com.google.android.gms.common.internal.safeparcel.SafeParcelReader.getFieldId(header)) {
                case 12: {
                    thirdAn = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createParcelable(parcel, header, an.CREATOR);
                    break;
                }
                case 11: {
                    thirdNumber = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readLong(parcel, header);
                    break;
                }
                case 10: {
                    secondAn = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createParcelable(parcel, header, an.CREATOR);
                    break;
                }
                case 9: {
                    secondNumber = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readLong(parcel, header);
                    break;
                }
                case 8: {
                    firstAn = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createParcelable(parcel, header, an.CREATOR);
                    break;
                }
                case 7: {
                    thirdText = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createString(parcel, header);
                    break;
                }
                case 6: {
                    flag = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readBoolean(parcel, header);
                    break;
                }
                case 5: {
                    firstNumber = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readLong(parcel, header);
                    break;
                }
                case 4: {
                    fqValue = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createParcelable(parcel, header, fq.CREATOR);
                    break;
                }
                case 3: {
                    secondText = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createString(parcel, header);
                    break;
                }
                case 2: {
                    firstText = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createString(parcel, header);
                    break;
                }
                default: {
                    // Moves past the data of an id this reader does not handle, so a parcel that
                    // carries extra fields still decodes.
                    com.google.android.gms.common.internal.safeparcel.SafeParcelReader.skipUnknownField(parcel, header);
                }
            }
        }
        // Throws if reading stopped anywhere other than exactly at end, which catches a mismatch
        // between the size in the header and the fields actually read.
        com.google.android.gms.common.internal.safeparcel.SafeParcelReader.ensureAtEnd(parcel, end);
        return new w(firstText, secondText, fqValue, firstNumber, flag, thirdText, firstAn, secondNumber, secondAn, thirdNumber, thirdAn);
    }
    
    @Override
    public final Object[] newArray(int i) {
        // Parcelable.Creator requires this for building arrays of w; every element of the new
        // array starts out null.
        return new w[i];
    }
}
