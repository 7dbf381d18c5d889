// Stand-in for the Mobile Ads SDK's com.google.android.gms.ads.AdListener: callbacks that do nothing
// unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClicked() { }

	public void onAdClosed() { }

	public void onAdFailedToLoad(LoadAdError adError) { }

	public void onAdImpression() { }

	public void onAdLoaded() { }

	public void onAdOpened() { }
}
