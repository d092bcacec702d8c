/*
 * Runs under the owner's lock h and acts only while the owner's k is -2: it stores c() in j, calls
 * a(4) if that is null, and otherwise passes owner and listener to each other's a.
 */
package com.google.android.gms.internal;

class dl implements Runnable {
    final dk b;
    final dj a;

    dl(dk owner, dj listener) {
        this.b = owner;
        this.a = listener;
    }

    @Override
    public void run() {
        synchronized (this.b.h) {
            if (this.b.k != -2) {
                return;
            }
            this.b.j = this.b.c();
            if (this.b.j == null) {
                this.b.a(4);
                return;
            }
            this.a.a(this.b);
            this.b.a(this.a);
        }
    }
}
