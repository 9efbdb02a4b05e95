/*
 * Defines the exception passed through the app's operations, recording with the message which code
 * failed and whether a retry could succeed.
 */
package com.gt.gtint.free;

/**
 * The app's checked exception: it carries a {@link ViewerExceptionCode} that callers switch on, and whether the failure is temporary.
 */
public class ViewerException extends Exception
{
	private static final long serialVersionUID = 1L;

	private final ViewerExceptionCode _errorCode;
	private final boolean _isTemporary;

	public ViewerException(final ViewerExceptionCode errorCode, final String message)
	{
		super(message);
		_errorCode = errorCode;
		// Defaults to not temporary; only the constructor that takes a boolean can mark a failure
		// temporary.
		_isTemporary = false;
	}

	public ViewerException(final ViewerExceptionCode errorCode, final String message, final boolean isTemporary)
	{
		super(message);
		_errorCode = errorCode;
		_isTemporary = isTemporary;
	}

	public ViewerException(final ViewerExceptionCode errorCode, final String message, final Throwable cause)
	{
		super(message, cause);
		_errorCode = errorCode;
		// Wrapping a cause always yields a non-temporary exception.
		_isTemporary = false;
	}

	public ViewerExceptionCode getErrorCode()
	{
		return _errorCode;
	}

	public boolean isTemporary()
	{
		return _isTemporary;
	}

	/**
	 * The message to show the user; subclasses map their codes to localized strings. The base class has none (null).
	 */
	public String getUserFacingErrorMessage()
	{
		return null;
	}
}
