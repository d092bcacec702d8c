// Stand-in for the ads SDK's banner view: a plain, empty layout view; loading, pausing, resuming and destroying only log.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    private static final String TAG = "AdView";

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.i(TAG, "banner load");
    }

    public void destroy() {
        Log.i(TAG, "banner destroy");
    }

    public void pause() {
        Log.i(TAG, "banner pause");
    }

    public void resume() {
        Log.i(TAG, "banner resume");
    }
}
