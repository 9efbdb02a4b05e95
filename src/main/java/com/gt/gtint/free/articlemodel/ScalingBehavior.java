/*
 * Three scaling modes as plain constants, with no values or behaviour attached.
 */
package com.gt.gtint.free.articlemodel;

/** How a PDF page is scaled into the bounds it is drawn in. */
public enum ScalingBehavior
{
	NONE,
	FIT,
	FILL
}
