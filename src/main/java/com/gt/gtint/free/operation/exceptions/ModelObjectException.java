/*
 * Model-layer error whose user-facing text is localized only for the collection-search no-results
 * code.
 */
package com.gt.gtint.free.operation.exceptions;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.R;
import com.gt.gtint.free.ViewerException;
import com.gt.gtint.free.ViewerExceptionCode;

public class ModelObjectException extends ViewerException {

    private static final long serialVersionUID = 1L;

    public ModelObjectException(ViewerExceptionCode errorCode, String msg, Throwable cause) {
        super(errorCode, msg, cause);
    }

    @Override
    public String getUserFacingErrorMessage() {

        String messageId;

        switch (getErrorCode()) {
            case SEARCH_COLLECTION_NO_RESULTS:
                messageId = MainApplication.getResourceString(R.string.no_results_found);
                break;
            default:
                // Any other code returns this fixed English literal instead of a resource string,
                // so it is not translated.
                messageId = "Unknown Model Object Exception";
        }

        return messageId;
    }

}
