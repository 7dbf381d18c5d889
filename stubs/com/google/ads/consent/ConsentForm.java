// Stand-in for the Consent SDK's com.google.ads.consent.ConsentForm: no web form; load() reports it
// loaded, show() reports it opened and then closed with the status held by ConsentInformation and no
// ad-free choice, each through the listener on the main thread.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class ConsentForm {
	private final Context context;
	private final ConsentFormListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private ConsentForm(Builder builder) {
		context = builder.context;
		listener = builder.listener;
	}

	public void load() {
		handler.post(new Runnable() {
			public void run() {
				listener.onConsentFormLoaded();
			}
		});
	}

	public void show() {
		handler.post(new Runnable() {
			public void run() {
				listener.onConsentFormOpened();
				listener.onConsentFormClosed(ConsentInformation.getInstance(context).consentStatus, false);
			}
		});
	}

	public static class Builder {
		final Context context;
		ConsentFormListener listener = new ConsentFormListener() { };

		public Builder(Context context, URL privacyUrl) {
			this.context = context;
		}

		public Builder withListener(ConsentFormListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder withPersonalizedAdsOption() {
			return this;
		}

		public Builder withNonPersonalizedAdsOption() {
			return this;
		}

		public Builder withAdFreeOption() {
			return this;
		}

		public ConsentForm build() {
			return new ConsentForm(this);
		}
	}
}
