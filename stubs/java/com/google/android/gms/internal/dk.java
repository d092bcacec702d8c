// Stand-in for the ads SDK's mediation loader: the lock h, state k (-2 pending), adapter j from c(), a(code) ends with a code, a(listener) takes the listener (as dl uses them).
package com.google.android.gms.internal;

public class dk {

    final Object h = new Object();
    /** -2 while the load is pending, else the code it ended with. */
    int k = -2;
    /** The adapter made by c(). */
    Object j;
    /** The listener given to a(dj). */
    dj l;

    private final Object adapter;

    /** adapter: what c() makes; null makes the load end with code 4. */
    public dk(Object adapter) {
        this.adapter = adapter;
    }

    Object c() {
        return adapter;
    }

    void a(int code) {
        k = code;
    }

    void a(dj listener) {
        l = listener;
    }
}
