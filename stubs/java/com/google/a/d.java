// Stand-in for the ads SDK's mediation ad size: the standard banner sizes a..f, a() width, b() height.
package com.google.a;

import com.google.android.gms.ads.g;

public final class d {

    /** Banner, 320x50. */
    public static final d a = new d(new g(320, 50, "BANNER"));
    /** Full banner, 468x60. */
    public static final d b = new d(new g(468, 60, "FULL_BANNER"));
    /** Leaderboard, 728x90. */
    public static final d c = new d(new g(728, 90, "LEADERBOARD"));
    /** Medium rectangle, 300x250. */
    public static final d d = new d(new g(300, 250, "MEDIUM_RECTANGLE"));
    /** Wide skyscraper, 160x600. */
    public static final d e = new d(new g(160, 600, "WIDE_SKYSCRAPER"));
    /** Smart banner, full width (-1) by automatic height (-2). */
    public static final d f = new d(new g(-1, -2, "SMART_BANNER"));

    private final g size;

    public d(g size) {
        this.size = size;
    }

    public int a() {
        return size.getWidth();
    }

    public int b() {
        return size.getHeight();
    }

    @Override
    public String toString() {
        return size.toString();
    }
}
