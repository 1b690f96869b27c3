/*
 * Stand-in for Google Mobile Ads' banner view (an ad service, not rebuilt here): a plain view that
 * loads nothing and only shows where the banner would stand.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context) {
		super(context);
		setText("Ad");
	}

	public void setAdSize(AdSize adSize) {
		setMinHeight(adSize.height);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
