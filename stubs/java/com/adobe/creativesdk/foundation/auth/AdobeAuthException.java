// Stand-in for the maker's sign-in SDK class com.adobe.creativesdk.foundation.auth.AdobeAuthException (a sign-in or sign-out failure).
package com.adobe.creativesdk.foundation.auth;

/** A sign-in or sign-out failure. */
public class AdobeAuthException extends Exception {
	public AdobeAuthException(String message) {
		super(message);
	}
}
