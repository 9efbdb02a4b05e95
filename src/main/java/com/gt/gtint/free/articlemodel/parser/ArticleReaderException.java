/*
 * Checked exception that the article and manifest readers throw when a package file cannot be
 * parsed, often wrapping the XML, JSON or I/O cause.
 */
package com.gt.gtint.free.articlemodel.parser;

/** Thrown when an article package file (manifest, article, overlays or Folio XML) cannot be read. */
public class ArticleReaderException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ArticleReaderException(String message)
	{
		super(message);
	}

	public ArticleReaderException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
