/*
 * Response carrying article preview state on top of EntitlementResponse; the defaults describe a
 * disabled state with zero previews remaining and an empty consumed set.
 */
package com.gt.gtint.free.entitlement;

import java.util.HashSet;
import java.util.Set;

public class ArticlePreviewResponse extends EntitlementResponse
{       
    public boolean enabled = false;
    public String period = null;
    public int threshold = 0;
    public long nextPeriodStart = 0;
    public int remainingPreviews = 0;
    public Set<String> consumedPreviews = new HashSet<String>();
}
