// Stand-in for the Consent SDK's com.google.ads.consent.ConsentFormListener: callbacks that do nothing
// unless overridden.
package com.google.ads.consent;

public abstract class ConsentFormListener {
	public void onConsentFormLoaded() { }

	public void onConsentFormOpened() { }

	public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) { }

	public void onConsentFormError(String reason) { }
}
