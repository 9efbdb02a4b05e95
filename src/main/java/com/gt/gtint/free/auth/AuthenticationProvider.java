/*
 * Contract for the account behind sign-in: blocking authenticate and logout calls, the current
 * state and token, and a signal that reports their changes as named property changes.
 */
package com.gt.gtint.free.auth;

import com.gt.gtint.free.signal.PropertyChange;
import com.gt.gtint.free.signal.Signal;

/**
 * The reader's sign-in account (the entitlement service): signs in with credentials and signs out.
 * The changed signal carries "isAuthenticated" (a Boolean) and "authTokenChanged" (the token).
 */
public interface AuthenticationProvider
{
    /**
     * Signs in with the credentials; blocks. appId may be null for this app's own project.
     * Throws an EntitlementException (INVALID_CREDENTIALS ...) when the sign-in is refused.
     */
    void authenticate(String username, String password, String appId) throws Exception;

    /**
     * Signs out; blocks.
     */
    void logout() throws Exception;

    boolean isAuthenticated();

    String getAssociatedToken();

    Signal<PropertyChange<AuthenticationProvider>> getChangedSignal();
}
