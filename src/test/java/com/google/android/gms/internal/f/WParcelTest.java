/*
 * Round-trip tests for w: each writes a Parcel, rewinds it, reads it back through w.CREATOR and
 * checks every field it expects to be set or null.
 */
package com.google.android.gms.internal.f;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WParcelTest {

    /**
     * The size check fails the test if reading stops before or runs past the end of what was
     * written.
     */
    private static w readBack(Parcel parcel) {
        parcel.setDataPosition(0);
        w entry = w.CREATOR.createFromParcel(parcel);
        assertEquals(parcel.dataSize(), parcel.dataPosition());
        return entry;
    }

    @Test
    public void everyFieldReadsBackIntoItsOwnField() {
        Parcel parcel = Parcel.obtain();
        // Nulls sit in the third, seventh, ninth and eleventh arguments. The assertions then show
        // whether each value lands in its own field rather than a neighbour's.
        new w("first", "second", null, 5L, true, "third", null, 7L, null, 9L, null).writeToParcel(parcel, 0);
        w entry = readBack(parcel);
        assertEquals("first", entry.a);
        assertEquals("second", entry.b);
        assertEquals(5L, entry.d);
        assertTrue(entry.e);
        assertEquals("third", entry.f);
        assertEquals(7L, entry.h);
        assertEquals(9L, entry.j);
        assertNull(entry.c);
        assertNull(entry.g);
        assertNull(entry.i);
        assertNull(entry.k);
    }

    @Test
    public void anUnknownFieldIdIsSkipped() {
        Parcel parcel = Parcel.obtain();
        // The parcel is built by hand so it can hold field id 40, which is expected to be skipped.
        // The long with id 11, written after it, must still be read into j.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 2, "kept", false);
        SafeParcelWriter.writeString(parcel, 40, "unknown", false);
        SafeParcelWriter.writeLong(parcel, 11, 3L);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        w entry = readBack(parcel);
        assertEquals("kept", entry.a);
        assertEquals(3L, entry.j);
        assertNull(entry.b);
    }
}
