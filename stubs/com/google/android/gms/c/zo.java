/*
 * Stand-in for Google Mobile Ads (not rebuilt here): a app-install ad as handed to the listener, wrapping
 * the raw ad it was made from.
 */
package com.google.android.gms.c;

public class zo {

	public final zn ad;

	public zo(zn ad) {
		this.ad = ad;
	}
}
