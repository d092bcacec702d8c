// Stand-in for the image loader itself under its short names, handing on to universal-image-loader's ImageLoader.
package com.b.a.b;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public final class g {

    private static final g INSTANCE = new g();

    private g() {
    }

    /** getInstance */
    public static g a() {
        return INSTANCE;
    }

    /** init */
    public void a(h configuration) {
        ImageLoader.getInstance().init(configuration.configuration);
    }

    /** displayImage */
    public void a(String uri, ImageView imageView) {
        ImageLoader.getInstance().displayImage(uri, imageView);
    }
}
