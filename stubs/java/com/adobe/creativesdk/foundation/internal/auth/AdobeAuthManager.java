// Stand-in for the maker's sign-in SDK class com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager (the sign-in session).
package com.adobe.creativesdk.foundation.internal.auth;

import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * The one sign-in session of the app: the signed-in user's profile and access token (none when
 * signed out). Sign-out clears it and tells every registered logout observer.
 */
public class AdobeAuthManager {
	private static final AdobeAuthManager _sharedAuthManager = new AdobeAuthManager();

	private AdobeAuthUserProfile _userProfile;
	private String _accessToken;
	private final List<IAdobeAuthLogoutObserver> _logoutClients = new ArrayList<IAdobeAuthLogoutObserver>();

	private AdobeAuthManager() {
	}

	public static AdobeAuthManager sharedAuthManager() {
		return _sharedAuthManager;
	}

	public synchronized boolean isAuthenticated() {
		return _accessToken != null;
	}

	/** The signed-in user, or null when signed out. */
	public synchronized AdobeAuthUserProfile getUserProfile() {
		return _userProfile;
	}

	synchronized String getAccessToken() {
		return _accessToken;
	}

	/** Starts a session for the user with the access token the sign-in service issued. */
	public synchronized void setSession(AdobeAuthUserProfile userProfile, String accessToken) {
		_userProfile = userProfile;
		_accessToken = accessToken;
	}

	/** Ends the session and tells the logout observers. */
	public void logout() {
		List<IAdobeAuthLogoutObserver> observers;
		synchronized (this) {
			_userProfile = null;
			_accessToken = null;
			observers = new ArrayList<IAdobeAuthLogoutObserver>(_logoutClients);
		}
		// Sign-out here finishes at once and only calls onSuccess; the library signs out
		// asynchronously and can report onError.
		for (IAdobeAuthLogoutObserver observer : observers) {
			observer.onSuccess();
		}
	}

	public synchronized void registerLogoutClient(IAdobeAuthLogoutObserver client) {
		if (client != null && !_logoutClients.contains(client)) {
			_logoutClients.add(client);
		}
	}

	public synchronized void unregisterLogoutClient(IAdobeAuthLogoutObserver client) {
		_logoutClients.remove(client);
	}
}
