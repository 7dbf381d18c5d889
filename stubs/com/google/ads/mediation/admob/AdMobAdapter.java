// Stand-in for com.google.ads.mediation.admob.AdMobAdapter (Mobile Ads SDK, not served here): only its
// class names the network extras an AdRequest carries.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
