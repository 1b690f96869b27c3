/*
 * Stand-in for Google Mobile Ads' ad request (an ad service, not rebuilt here): no ad is ever
 * requested, so what the builder is given goes nowhere.
 */
package com.google.android.gms.ads;

public final class AdRequest {

	public static final class Builder {

		public Builder addTestDevice(String device) {
			return this;
		}

		public Builder addKeyword(String keyword) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
