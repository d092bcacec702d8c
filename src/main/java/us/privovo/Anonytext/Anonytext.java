/*
 * Sets up the shared Universal Image Loader once when the process starts, so later
 * ImageLoader.getInstance() calls use these caches, threads and display defaults.
 */
package us.privovo.Anonytext;

import android.app.Application;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class Anonytext extends Application {

    private DisplayImageOptions displayOptions;

    @Override
    public void onCreate() {
        super.onCreate();

        // These are the defaults for each display request: decoded bitmaps are kept in memory and
        // on disk, and RGB_565 uses 2 bytes per pixel instead of 4, with no alpha.
        displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

        File cacheDir = StorageUtils.getCacheDirectory(this);

        // The disk cache size only draws a warning from the loader when a disk cache is given too,
        // and the given cache is kept.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
            .threadPoolSize(3)
            .threadPriority(4)
            .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
            .diskCache(new UnlimitedDiskCache(cacheDir))
            .diskCacheSize(50 * 1024 * 1024)
            .defaultDisplayImageOptions(displayOptions)
            .build();

        // init must run before any image is loaded. The memory cache is capped at 2 * 1024 * 1024
        // = 2,097,152 bytes, with three loader threads at priority 4.
        ImageLoader.getInstance().init(config);
    }
}
