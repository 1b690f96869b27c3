/*
 * Forwards each ad delivered through callback a to the wrapped listener's onContentAdLoaded, after
 * wrapping it via b.
 */
package com.google.android.gms.c;

@aek
public class zy extends zt.a {
    private final com.google.android.gms.ads.b.f.a a;

    public zy(com.google.android.gms.ads.b.f.a listener) {
        this.a = listener;
    }

    @Override
    public void a(zp ad) {
        this.a.onContentAdLoaded(b(ad));
    }

    zq b(zp ad) {
        return new zq(ad);
    }
}
