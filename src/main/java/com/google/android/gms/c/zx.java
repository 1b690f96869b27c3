/*
 * Forwards each ad delivered through callback a to the wrapped listener's onAppInstallAdLoaded,
 * after wrapping it via b.
 */
package com.google.android.gms.c;

@aek
public class zx extends zs.a {
    private final com.google.android.gms.ads.b.e.a a;

    public zx(com.google.android.gms.ads.b.e.a listener) {
        this.a = listener;
    }

    @Override
    public void a(zn ad) {
        this.a.onAppInstallAdLoaded(b(ad));
    }

    zo b(zn ad) {
        return new zo(ad);
    }
}
