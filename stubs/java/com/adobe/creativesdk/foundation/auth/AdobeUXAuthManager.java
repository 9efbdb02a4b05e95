// Stand-in for the maker's sign-in SDK class com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager (the public sign-in entry point).
package com.adobe.creativesdk.foundation.auth;

import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;

/** The public face of the sign-in session: sign in, the signed-in user, sign out. */
public class AdobeUXAuthManager {
	private static final AdobeUXAuthManager _sharedAuthManager = new AdobeUXAuthManager();

	private AdobeUXAuthManager() {
	}

	public static AdobeUXAuthManager getSharedAuthManager() {
		return _sharedAuthManager;
	}

	/**
	 * Signs the user in with the access token obtained from the sign-in service (made by the
	 * login screen).
	 */
	public void login(String adobeID, String displayName, String accessToken) {
		// The library's login opens its own sign-in screen; this stub only stores the given user
		// and token.
		AdobeAuthManager.sharedAuthManager().setSession(new AdobeAuthUserProfile(adobeID, displayName), accessToken);
	}

	/** The signed-in user, or null when signed out. */
	public AdobeAuthUserProfile getUserProfile() {
		return AdobeAuthManager.sharedAuthManager().getUserProfile();
	}

	/** Signs out; the logout observers are told. */
	public void logout() {
		AdobeAuthManager.sharedAuthManager().logout();
	}
}
