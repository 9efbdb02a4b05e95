/*
 * Operation failure built from an error code and message only, with no cause passed to the
 * superclass.
 */
package com.gt.gtint.free.operation.exceptions;

import com.gt.gtint.free.ViewerException;
import com.gt.gtint.free.ViewerExceptionCode;

public class OperationException extends ViewerException {

    private static final long serialVersionUID = 1L;

    public OperationException(ViewerExceptionCode errorCode, String msg) {
        super(errorCode, msg);
    }
}
