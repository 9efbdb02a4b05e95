/*
 * Response mapping string content keys to visibility flags, with a timestamp and hash; duration
 * defaults to -1 and the map starts null.
 */
package com.gt.gtint.free.entitlement;

import java.util.HashMap;

public class ContentVisibilityResponse extends EntitlementResponse
{       
    public long timestamp = 0;
    public long duration = -1;
    public String hash = null;
    public HashMap<String,Boolean> contentVisibilityMap = null;
}
