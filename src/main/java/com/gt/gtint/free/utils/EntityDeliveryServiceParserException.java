/*
 * Checked exception for parse failures that logs its message or cause under the PARSING category
 * as soon as it is constructed, so each instance is logged even if a caller later catches it
 * silently.
 */
package com.gt.gtint.free.utils;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;

public class EntityDeliveryServiceParserException extends Exception {

	private static final long serialVersionUID = 1L;

	public EntityDeliveryServiceParserException(String detailMessage) {
		super(detailMessage);
		DpsLog.e(DpsLogCategory.PARSING, detailMessage);
	}

	public EntityDeliveryServiceParserException(Throwable throwable) {
		super(throwable);
		DpsLog.e(DpsLogCategory.PARSING, throwable);
	}
}
