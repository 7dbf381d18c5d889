// Stand-in for the Consent SDK's com.google.ads.consent.ConsentStatus (the Consent SDK isn't served here).
package com.google.ads.consent;

public enum ConsentStatus { UNKNOWN, NON_PERSONALIZED, PERSONALIZED }
