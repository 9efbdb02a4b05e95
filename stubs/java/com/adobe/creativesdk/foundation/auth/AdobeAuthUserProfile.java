// Stand-in for the maker's sign-in SDK class com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile (the signed-in user).
package com.adobe.creativesdk.foundation.auth;

/** The signed-in user: account id and display name. */
public class AdobeAuthUserProfile {
	private final String _adobeID;
	private final String _displayName;

	public AdobeAuthUserProfile(String adobeID, String displayName) {
		_adobeID = adobeID;
		_displayName = displayName;
	}

	public String getAdobeID() {
		return _adobeID;
	}

	public String getDisplayName() {
		return _displayName;
	}
}
