// Stand-in for the maker's sign-in SDK interface com.adobe.creativesdk.foundation.internal.auth.IAdobeAuthLogoutObserver (told about sign-out).
package com.adobe.creativesdk.foundation.internal.auth;

import com.adobe.creativesdk.foundation.auth.AdobeAuthException;

/** Told when a sign-out has finished or failed. */
public interface IAdobeAuthLogoutObserver {
	void onSuccess();

	void onError(AdobeAuthException authError);
}
