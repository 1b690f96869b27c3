/*
 * Stand-in for Google Mobile Ads (not rebuilt here): a raw app-install ad as the SDK loads it.
 */
package com.google.android.gms.c;

public class zn {
}
