// Stand-in for the image loader's unlimited disk cache under its short name: universal-image-loader's UnlimitedDiskCache.
package com.b.a.a.a.a;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;

import java.io.File;

public final class c extends UnlimitedDiskCache {
    public c(File cacheDir) {
        super(cacheDir);
    }
}
