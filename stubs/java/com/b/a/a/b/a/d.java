// Stand-in for the image loader's LRU memory cache under its short name: universal-image-loader's LruMemoryCache.
package com.b.a.a.b.a;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

public final class d extends LruMemoryCache {
    public d(int maxSize) {
        super(maxSize);
    }
}
