// Stand-in for the ads SDK's ad request parcel: the fields ee reads.
package com.google.android.gms.internal;

import android.location.Location;

import java.util.List;

public final class ar {
    /** Birthday, in milliseconds since the epoch. */
    public long c;
    /** Gender code: 1 male, 2 female, other unknown. */
    public int e;
    /** Keywords, or null. */
    public List<String> f;
    /** Test request. */
    public boolean g;
    /** Location, or null. */
    public Location l;
}
