/*
 * Holds a wait time and a repeat count; when the attributes are absent the reader sets timeInMs to
 * 0 and loopCount to 1.
 */
package com.gt.gtint.free.articlemodel;

/** Waits before the next action of a sequence. */
public class SleepOverlayAction extends BaseOverlayAction
{
	public int timeInMs;
	/** How often the wait is repeated; 0 or less counts as once. */
	public int loopCount = 1;

	@Override
	public String toString()
	{
		return "SleepOverlayAction[" + timeInMs + "ms x" + loopCount + "]";
	}
}
