// Stand-in for the ads SDK's request builder under its short name: a() builds a request.
package com.google.android.gms.ads;

public final class d_2 {
    public AdRequest a() {
        return new AdRequest();
    }
}
