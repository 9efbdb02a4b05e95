package com.gt.gtint.free.debug.log;

import java.io.PrintWriter;
import java.net.UnknownHostException;

/**
 * Wrapper for UnknownHostException that reports no cause and prints the wrapped exception's stack trace.
 */
class DpsUnknownHostException extends Exception {

    private final UnknownHostException _exception;


    public DpsUnknownHostException(UnknownHostException e) {
        super(e);
        this._exception = e;
    }

    /**
     * Prints the wrapped exception's own trace, so the log shows where the lookup failed, not
     * where the wrapper was made.
     */
    @Override
    public void printStackTrace(PrintWriter err) {
        // Send the printStackTrace call to the wrapped UnknownHostException.
        this._exception.printStackTrace(err);
    }

    @Override
    public Throwable getCause() {
        // Reporting no cause keeps Log's cause-chain scan from finding the UnknownHostException
        // and blanking the trace.
        return null;
    }
}
