package com.gt.gtint.free.entitlement;

/**
 * Common base of the answers the entitlement service parses from the entitlement server.
 */
public class EntitlementResponse
{
}
