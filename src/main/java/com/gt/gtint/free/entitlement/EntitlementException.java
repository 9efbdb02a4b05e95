/*
 * Entitlement failure carrying a ViewerExceptionCode and an optional temporary flag, both passed
 * to ViewerException. getUserFacingErrorMessage maps three codes to localized strings looked up
 * through MainApplication. Every other code yields null, so callers need their own fallback text.
 */
package com.gt.gtint.free.entitlement;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.R;
import com.gt.gtint.free.ViewerException;
import com.gt.gtint.free.ViewerExceptionCode;

public class EntitlementException extends ViewerException
{   
    private static final long serialVersionUID = 1L;
    
    public EntitlementException(ViewerExceptionCode errorCode, String errorMessage)
    {
        super(errorCode, errorMessage);
    }
    
    public EntitlementException(ViewerExceptionCode errorCode, String errorMessage, boolean isTemporary)
    {
        super(errorCode, errorMessage, isTemporary);
    }
    
    @Override
    public String getUserFacingErrorMessage()
    {
        String message = null;
        
        // getErrorCode must not be null here, since a switch on a null enum throws
        // NullPointerException.
        switch (getErrorCode())
        {
            case INVALID_CREDENTIALS:
                message = MainApplication.getResourceString(R.string.authenticationFailedNotTemporary);
                break;
            case INVALID_PURCHASE:
                message = MainApplication.getResourceString(R.string.alert_invalid_purchase);
                break;
            case PROJECT_CONFIGURATION:
                // This indicates a problem with the shared secret.
                message = MainApplication.getResourceString(R.string.alert_missing_shared_secret);
                break;
            // Any other code leaves message null.
            default:
                break;
        }
        
        return message;
    }
}
