package com.gt.gtint.free.utils.concurrent;

/**
 * Thrown when a method must be called on a specific thread, but it isn't.
 */
public class CalledFromWrongThreadException extends RuntimeException
{
    /** The unique ID for serialization. */
    private static final long serialVersionUID = -2198043386254966905L;

    /** Initializes instance.
     *
     * @param message the exception message. */
    public CalledFromWrongThreadException(String message)
    {
        // Unchecked, so callers need not declare it.
        super(message);
    }
}
