/*
 * Stand-in for Google Mobile Ads (not rebuilt here): the content ad callback that the SDK calls with
 * a loaded ad.
 */
package com.google.android.gms.c;

public final class zt {

	public abstract static class a {
		public abstract void a(zp ad);
	}
}
