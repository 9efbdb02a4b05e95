/*
 * Three constants: BOTH allows either orientation, and the other two each allow only one.
 */
package com.gt.gtint.free.articlemodel;

/** The screen orientations content may be shown in. */
public enum SupportedOrientations
{
	LANDSCAPE_ONLY,
	PORTRAIT_ONLY,
	BOTH
}
