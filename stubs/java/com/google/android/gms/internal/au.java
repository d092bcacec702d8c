// Stand-in for the ads SDK's ad size parcel: the fields ee reads.
package com.google.android.gms.internal;

public final class au {
    /** Name of the size. */
    public String c;
    /** Height. */
    public int d;
    /** Width. */
    public int g;
}
