/*
 * Runs an offers refresh for one content element as an operation: doWork hands the element to the
 * injected entitlement service and logs a performance line before and after the call.
 */
package com.gt.gtint.free.operation;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.entitlement.EntitlementService;
import com.gt.gtint.free.model.ContentElement;

import javax.inject.Inject;

public class RefreshOffersOperation extends Operation<OperationProgress>
{
    private final ContentElement<?> _element;
    @Inject
    EntitlementService _entitlementService;
    
    public RefreshOffersOperation(ContentElement<?> element)
    {
        super(false);
        _element = element;
    }

    @Override
    protected void doWork() throws Throwable
    {
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Offers: %s", DpsLog.getName(_element));
        
        _entitlementService.refreshOffers(_element);
        
        // Skipped when refreshOffers throws, so a start line with no matching done line marks a
        // refresh that did not complete.
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Offers Done: %s", DpsLog.getName(_element));
    }
}
