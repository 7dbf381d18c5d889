// Stand-in for the Mobile Ads SDK's com.google.android.gms.ads.LoadAdError (the SDK isn't served here).
package com.google.android.gms.ads;

public class LoadAdError {
}
