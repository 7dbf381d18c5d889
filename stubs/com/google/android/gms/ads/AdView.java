// Stand-in for the Mobile Ads SDK's com.google.android.gms.ads.AdView: no ad network. Once an ad is
// requested it shows a plain labelled placeholder of the banner's size, marked "non-personalized" when
// the request asks the AdMob adapter for that ("npa" = "1"), and reports the ad loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;

public class AdView extends FrameLayout {
	private final TextView label;
	private AdSize adSize;
	private String adUnitId;
	private AdListener adListener = new AdListener() { };

	public AdView(Context context) {
		super(context);
		label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		label.setTextColor(Color.WHITE);
		label.setBackgroundColor(Color.DKGRAY);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		Bundle extras = adRequest.getNetworkExtrasBundle(AdMobAdapter.class);
		boolean nonPersonalized = extras != null && "1".equals(extras.getString("npa"));
		label.setText("AD  " + adUnitId + (nonPersonalized ? "  (non-personalized)" : ""));
		if (label.getParent() == null) {
			float density = getResources().getDisplayMetrics().density;
			addView(label, new LayoutParams((int) (adSize.width * density), (int) (adSize.height * density)));
		}
		adListener.onAdLoaded();
	}
}
