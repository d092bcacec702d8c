// Stand-in for the image loader's storage utilities under their short names, handing on to universal-image-loader's StorageUtils.
package com.b.a.c;

import android.content.Context;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public final class e {

    private e() {
    }

    /** getCacheDirectory */
    public static File a(Context context) {
        return StorageUtils.getCacheDirectory(context);
    }
}
