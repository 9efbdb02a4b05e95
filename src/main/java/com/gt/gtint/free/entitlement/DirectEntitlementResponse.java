/*
 * Result of a credentials sign-in, where httpResponseCode -1 means no status was recorded.
 */
package com.gt.gtint.free.entitlement;

public class DirectEntitlementResponse
{    
    public int httpResponseCode = -1;
    public String token = null;
    public String errorCode = null;
}
