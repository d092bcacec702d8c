// Stand-in for the ads SDK's interstitial ad: a(request) loads, a() tells whether loaded, b() shows (logs) when loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class f {

    private boolean loaded;

    public f(Context context) {
    }

    /** Loads an ad; it counts as loaded at once. */
    public void a(AdRequest request) {
        loaded = true;
    }

    /** Whether an ad is loaded. */
    public boolean a() {
        return loaded;
    }

    /** Shows the loaded ad (logs "interstitial shown"); the ad stays loaded. */
    public void b() {
        if (loaded) {
            Log.i("InterstitialAd", "interstitial shown");
        }
    }
}
