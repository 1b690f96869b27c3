/*
 * Stand-in for Google Mobile Ads (not rebuilt here): the listener that zx hands app-install ads to.
 */
package com.google.android.gms.ads.b;

import com.google.android.gms.c.zo;

public final class e {

	public interface a {
		void onAppInstallAdLoaded(zo ad);
	}
}
