/*
 * Stand-in for Google Mobile Ads (not rebuilt here): a raw content ad as the SDK loads it.
 */
package com.google.android.gms.c;

public class zp {
}
