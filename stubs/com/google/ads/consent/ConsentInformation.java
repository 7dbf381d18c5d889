// Stand-in for the Consent SDK's com.google.ads.consent.ConsentInformation. There is no consent server:
// an update request answers, on the main thread as the SDK does, with the status this process holds
// (UNKNOWN until a form closes), and the user's location counts as unknown.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
	private static ConsentInformation instance;
	ConsentStatus consentStatus = ConsentStatus.UNKNOWN;

	public static synchronized ConsentInformation getInstance(Context context) {
		if (instance == null) instance = new ConsentInformation();
		return instance;
	}

	public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onConsentInfoUpdated(consentStatus);
			}
		});
	}

	/** Without a location service the location is unknown, which counts as in the EEA. */
	public boolean isRequestLocationInEeaOrUnknown() {
		return true;
	}
}
