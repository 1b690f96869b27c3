/*
 * Stand-in for Google Mobile Ads (not rebuilt here): the marker annotation on its internal classes.
 */
package com.google.android.gms.c;

public @interface aek {
}
