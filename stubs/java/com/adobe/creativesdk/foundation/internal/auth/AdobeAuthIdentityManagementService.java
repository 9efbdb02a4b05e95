// Stand-in for the maker's sign-in SDK class com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIdentityManagementService (the identity service client).
package com.adobe.creativesdk.foundation.internal.auth;

/** The identity service client; gives the current session's access token. */
public class AdobeAuthIdentityManagementService {
	private static final AdobeAuthIdentityManagementService _sharedInstance = new AdobeAuthIdentityManagementService();

	private AdobeAuthIdentityManagementService() {
	}

	public static AdobeAuthIdentityManagementService getSharedInstance() {
		return _sharedInstance;
	}

	/** The access token of the signed-in session, or null when signed out. */
	public String getAccessToken() {
		return AdobeAuthManager.sharedAuthManager().getAccessToken();
	}
}
