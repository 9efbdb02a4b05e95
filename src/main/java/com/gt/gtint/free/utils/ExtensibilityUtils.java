/*
 * Decides whether extensibility is on for a content element: an explicit EnableExtensibility
 * preference wins, and without one only DynamicContent can enable it, through its isTrusted()
 * result.
 */
package com.gt.gtint.free.utils;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.ContentElement;
import com.gt.gtint.free.model.DynamicContent;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ExtensibilityUtils {

	@Inject
	public ExtensibilityUtils() {

	}

	@Inject
	PreferencesService _preferencesService;

	public boolean isExtensibilityEnabled(ContentElement contentElement) {
		// A null result is treated as an unset preference, which triggers the fallback below.
		Boolean isEnabled = _preferencesService.getBoolean("EnableExtensibility");
		if (null == isEnabled) {
			if (contentElement instanceof DynamicContent) {
				isEnabled = ((DynamicContent) contentElement).isTrusted();
			} else {
				isEnabled = false;
			}
		}

		DpsLog.v(DpsLogCategory.PLUGIN, "%s isExtensibilityEnabled=%b", contentElement.getEntityId(), isEnabled);

		return isEnabled;
	}
}
