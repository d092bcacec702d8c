// Stand-in for the ads SDK's mediation ad size: the standard banner sizes, width and height.
package com.google.ads;

public final class AdSize {

    /** Banner, 320x50. */
    public static final AdSize BANNER = new AdSize(new com.google.android.gms.ads.AdSize(320, 50, "BANNER"));
    /** Full banner, 468x60. */
    public static final AdSize IAB_BANNER = new AdSize(new com.google.android.gms.ads.AdSize(468, 60, "FULL_BANNER"));
    /** Leaderboard, 728x90. */
    public static final AdSize IAB_LEADERBOARD = new AdSize(new com.google.android.gms.ads.AdSize(728, 90, "LEADERBOARD"));
    /** Medium rectangle, 300x250. */
    public static final AdSize IAB_MRECT = new AdSize(new com.google.android.gms.ads.AdSize(300, 250, "MEDIUM_RECTANGLE"));
    /** Wide skyscraper, 160x600. */
    public static final AdSize IAB_WIDE_SKYSCRAPER = new AdSize(new com.google.android.gms.ads.AdSize(160, 600, "WIDE_SKYSCRAPER"));
    /** Smart banner, full width (-1) by automatic height (-2). */
    public static final AdSize SMART_BANNER = new AdSize(new com.google.android.gms.ads.AdSize(-1, -2, "SMART_BANNER"));

    private final com.google.android.gms.ads.AdSize size;

    public AdSize(com.google.android.gms.ads.AdSize size) {
        this.size = size;
    }

    public int getWidth() {
        return size.getWidth();
    }

    public int getHeight() {
        return size.getHeight();
    }

    @Override
    public String toString() {
        return size.toString();
    }
}
