/*
 * Empty singleton that the injector builds through its no-argument constructor.
 */
package com.gt.gtint.free.operation;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PersistenceUtils {
	@Inject
	public PersistenceUtils() {
	}
}
