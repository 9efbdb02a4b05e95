/*
 * A non-instantiable holder of one mutable static switch, on by default.
 */
package com.gt.gtint.free.utils;

/**
 * PDF switches: which PDF library renders PDF articles.
 */
public final class PdfUtils
{
	/**
	 * When true, PdfManager renders with MuPDF rather than the other PDF library.
	 */
	public static boolean enableMuPDF = true;

	private PdfUtils()
	{
	}
}
