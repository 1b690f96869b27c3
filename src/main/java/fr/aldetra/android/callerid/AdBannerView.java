/*
 * Wraps a banner ad in a LinearLayout. The constructor builds, requests and attaches the ad only
 * when the state read through ContactUtils.getSavedState is negative. The host activity then
 * forwards its lifecycle to pause, resume and destroy.
 */
package fr.aldetra.android.callerid;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import fr.aldetra.android.callerid.core.ContactUtils;

public class AdBannerView extends LinearLayout {

	
	private AdView adView;

	public AdBannerView(Context context, Activity activity) {
		super(context);
		
		int saved = ContactUtils.getSavedState(context);
		
		// With a zero or positive saved state nothing is added, so the layout stays empty.
		if (saved < 0)
			loadAd(activity);
		
	}

	private void loadAd(Activity activity) {
		adView = new AdView(activity);
		adView.setAdSize(AdSize.BANNER);

		adView.setAdUnitId("YOUR_AD_UNIT_ID");
	
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").addKeyword("phone").addKeyword("hide").addKeyword("travel")
				.addKeyword("work").addKeyword("mobile").addKeyword("tools").addKeyword("taxi").addKeyword("game").addKeyword("friends").build();

		adView.loadAd(adRequest);

		this.addView(adView);
	}
	

	/**
	 * pause, resume and destroy need loadAd to have run, because adView is otherwise null.
	 */
	public void pause() {

		adView.pause();
	}

	public void resume() {
		adView.resume();
	}

	public void destroy() {
		adView.destroy();
	}

	
}
