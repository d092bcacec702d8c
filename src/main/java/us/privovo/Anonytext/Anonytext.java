package us.privovo.Anonytext;

import android.app.Application;
import android.graphics.Bitmap;

import com.b.a.b.d_2;

import java.io.File;

public class Anonytext extends Application {

    private d_2 imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();

        imageLoader = new com.b.a.b.f()
            .a(true)
            .b(true)
            .a(Bitmap.Config.RGB_565)
            .a();

        File cacheDir = com.b.a.c.e.a(this);

        // 2097152 equals 2 * 1024 * 1024, and 52428800 equals 50 * 1024 * 1024.
        com.b.a.b.h config = new com.b.a.b.j(getApplicationContext())
            .a(3)
            .b(4)
            .a(new com.b.a.a.b.a.d(2097152))
            .a(new com.b.a.a.a.a.c(cacheDir))
            .c(52428800)
            .a(imageLoader)
            .a();

        // Done in Application.onCreate, so the configuration is installed before any activity
        // starts.
        com.b.a.b.g.a().a(config);
    }
}
