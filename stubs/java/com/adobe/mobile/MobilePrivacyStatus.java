// Stand-in for the maker's analytics SDK enum com.adobe.mobile.MobilePrivacyStatus (the user's tracking consent).
package com.adobe.mobile;

/** The user's tracking consent: hits are kept when opted in, held while unknown, dropped when opted out. */
public enum MobilePrivacyStatus {
	MOBILE_PRIVACY_STATUS_OPT_IN,
	MOBILE_PRIVACY_STATUS_OPT_OUT,
	MOBILE_PRIVACY_STATUS_UNKNOWN
}
