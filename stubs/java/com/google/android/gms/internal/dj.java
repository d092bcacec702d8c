// Stand-in for the ads SDK's mediation load listener: told by dl when the loader's adapter is ready.
package com.google.android.gms.internal;

public interface dj {
    void a(dk loader);
}
