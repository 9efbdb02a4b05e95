/*
 * Holds a shared-resource reference and an operation factory, and produces a fresh
 * SharedResourceUpdateCheckOperation for that same reference through the factory on each create
 * call.
 */
package com.gt.gtint.free.operation.update;

import com.gt.gtint.free.model.SharedResource;
import com.gt.gtint.free.model.joins.UnversionedReference;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationCreator;
import com.gt.gtint.free.operation.OperationFactory;

public class SharedResourceUpdateCheckOperationCreator implements OperationCreator {
	private final UnversionedReference<SharedResource> _reference;
	private final OperationFactory _operationFactory;
	private final String _sharedResourceId; //for logging

	public SharedResourceUpdateCheckOperationCreator(UnversionedReference<SharedResource> reference, OperationFactory operationFactory) {
		_reference = reference;
		// The id is read once at construction, so getStringForLogging never touches the reference
		// again.
		_sharedResourceId = reference.getEntityId();
		_operationFactory = operationFactory;
	}

	public Operation create() {
		return _operationFactory.createSharedResourceUpdateCheckOperation(_reference);
	}

	public String getStringForLogging() {
		return _sharedResourceId;
	}

}
