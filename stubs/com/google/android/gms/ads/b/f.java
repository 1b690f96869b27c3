/*
 * Stand-in for Google Mobile Ads (not rebuilt here): the listener that zy hands content ads to.
 */
package com.google.android.gms.ads.b;

import com.google.android.gms.c.zq;

public final class f {

	public interface a {
		void onContentAdLoaded(zq ad);
	}
}
