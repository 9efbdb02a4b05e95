/*
 * Refreshes entitlements for one content element's product ids, but only while the element has no
 * entitlement, and logs start and end for performance. A failure builds an
 * entitlement-update-error log entry for the element and is rethrown, so the Operation fails.
 */
package com.gt.gtint.free.operation;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.entitlement.EntitlementService;
import com.gt.gtint.free.logging.LoggingService;
import com.gt.gtint.free.model.ContentElement;

import javax.inject.Inject;

public class RefreshEntitlementsOperation extends Operation<OperationProgress> {

	private final ContentElement<?> _element;

	@Inject EntitlementService _entitlementService;
	@Inject LoggingService _loggingService;

	public RefreshEntitlementsOperation(final ContentElement<?> element) {
		super(true);
		_element = element;
	}

	@Override
	protected void doWork() throws Throwable {
		DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Entitlements: %s", DpsLog.getName(_element));
		try {
			// An element that already has its entitlement is skipped with no service call.
			if(!_element.hasEntitlement()) {
				_entitlementService.refreshEntitlements(_element.getProductIds());
			}
		} catch(Exception ex) {
			_loggingService.createLogBuilder()
				.setEntityId(_element.getId())
				.setClientEvent(LoggingService.ClientEvent.EntitlementUpdateError)
				.setMessage("Error updating entitlements");
			throw ex;
		}
		DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Entitlements Done: %s", DpsLog.getName(_element));
	}

}
