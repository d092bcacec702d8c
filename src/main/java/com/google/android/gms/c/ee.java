package com.google.android.gms.c;

import com.google.a.a.a_2;

import java.util.Date;
import java.util.HashSet;

@hj
public final class ee {
    public static a_2 a(ar request) {
        // The keyword list is copied into a new set; a null list stays null rather than becoming
        // empty.
        HashSet keywords = request.f != null ? new HashSet(request.f) : null;
        return new a_2(new Date(request.c), a(request.e), keywords, request.g, request.l);
    }

    /**
     * Any code other than 1 or 2, including 0, maps to UNKNOWN.
     */
    public static com.google.a.c a(int i) {
        switch (i) {
            case 1:
                return com.google.a.c.MALE;
            case 2:
                return com.google.a.c.FEMALE;
            default:
                return com.google.a.c.UNKNOWN;
        }
    }

    public static com.google.a.d a(au sizeParcel) {
        com.google.a.d[] sizes = new com.google.a.d[]{com.google.a.d.a, com.google.a.d.b, com.google.a.d.c,
                com.google.a.d.d, com.google.a.d.e, com.google.a.d.f};
        // A listed constant is returned only when both a() and b() match; otherwise a new one is
        // built from the parcel.
        for (int i = 0; i < sizes.length; i++) {
            if (sizes[i].a() == sizeParcel.g_2 && sizes[i].b() == sizeParcel.d) {
                return sizes[i];
            }
        }
        return new com.google.a.d(com.google.android.gms.ads.g.a(sizeParcel.g_2, sizeParcel.d, sizeParcel.c));
    }
}
