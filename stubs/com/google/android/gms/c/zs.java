/*
 * Stand-in for Google Mobile Ads (not rebuilt here): the app-install ad callback that the SDK calls with
 * a loaded ad.
 */
package com.google.android.gms.c;

public final class zs {

	public abstract static class a {
		public abstract void a(zn ad);
	}
}
