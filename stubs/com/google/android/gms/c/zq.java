/*
 * Stand-in for Google Mobile Ads (not rebuilt here): a content ad as handed to the listener, wrapping
 * the raw ad it was made from.
 */
package com.google.android.gms.c;

public class zq {

	public final zp ad;

	public zq(zp ad) {
		this.ad = ad;
	}
}
