// Stand-in for the image loader's configuration builder under its short names, handing on to universal-image-loader's ImageLoaderConfiguration.Builder.
package com.b.a.b;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public final class j {

    private final ImageLoaderConfiguration.Builder builder;

    public j(Context context) {
        builder = new ImageLoaderConfiguration.Builder(context);
    }

    /** threadPoolSize */
    public j a(int threadPoolSize) {
        builder.threadPoolSize(threadPoolSize);
        return this;
    }

    /** threadPriority */
    public j b(int threadPriority) {
        builder.threadPriority(threadPriority);
        return this;
    }

    /** memoryCache */
    public j a(com.b.a.a.b.a.d memoryCache) {
        builder.memoryCache(memoryCache);
        return this;
    }

    /** diskCache */
    public j a(com.b.a.a.a.a.c diskCache) {
        builder.diskCache(diskCache);
        return this;
    }

    /** diskCacheSize (the loader only warns when a disk cache is also given, and keeps that cache) */
    public j c(int diskCacheSize) {
        builder.diskCacheSize(diskCacheSize);
        return this;
    }

    /** defaultDisplayImageOptions */
    public j a(d_2 options) {
        builder.defaultDisplayImageOptions(options.options);
        return this;
    }

    /** build */
    public h a() {
        return new h(builder.build());
    }
}
