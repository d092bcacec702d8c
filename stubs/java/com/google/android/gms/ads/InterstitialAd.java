// Stand-in for the ads SDK's interstitial ad: loadAd loads, isLoaded tells whether loaded, show shows (logs) when loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {

    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /** Loads an ad; it counts as loaded at once. */
    public void loadAd(AdRequest request) {
        loaded = true;
    }

    /** Whether an ad is loaded. */
    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded ad (logs "interstitial shown"); the ad stays loaded. */
    public void show() {
        if (loaded) {
            Log.i("InterstitialAd", "interstitial shown");
        }
    }
}
