/*
 * Carries a failed distribution request's URL and response code, and maps its error code to a
 * localized message for the user.
 */
package com.gt.gtint.free.operation.exceptions;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.R;
import com.gt.gtint.free.ViewerException;
import com.gt.gtint.free.ViewerExceptionCode;

import java.net.URL;

public class DistributionException extends ViewerException {

    private static final long serialVersionUID = 1L;

    private final URL _url;
    private final int _responseCode;

    public DistributionException(ViewerExceptionCode errorCode, String msg, Throwable cause, URL url, int responseCode) {
        // Details are appended straight after msg with no separator: msg "Fetch failed. ", a null
        // url and code 404 give "Fetch failed. URL: Unknown, ResponseCode: 404".
        super(errorCode, msg + "URL: " + (url != null ? url : "Unknown") + ", ResponseCode: " + responseCode, cause);
        _url = url;
        _responseCode = responseCode;
    }

    public URL getUrl() {
        return _url;
    }

    public int getResponseCode() {
        return _responseCode;
    }

    @Override
    public String getUserFacingErrorMessage() {

        String messageId;

        // Three codes have their own strings; any other code falls back to the issue-list update
        // error text.
        switch (getErrorCode()) {
            case NOT_FOUND:
                messageId = MainApplication.getResourceString(R.string.content_not_found);
                break;
            case BAD_RESPONSE:
                messageId = MainApplication.getResourceString(R.string.download_failed);
                break;
            case INVALID_TICKET:
                messageId = MainApplication.getResourceString(R.string.update_error_invalid_ticket);
                break;
            default:
                messageId = MainApplication.getResourceString(R.string.update_error_issue_list);
        }

        return messageId;
    }

}
