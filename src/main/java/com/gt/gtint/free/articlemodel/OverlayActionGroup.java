/*
 * Group of nested actions, which may be groups themselves; type defaults to SEQUENCE and loopCount
 * to 1, and the reader also wraps a binding's several actions in such a sequence.
 */
package com.gt.gtint.free.articlemodel;

import java.util.ArrayList;
import java.util.List;

/** A group of actions run in parallel or in sequence, loopCount times. */
public class OverlayActionGroup extends BaseOverlayAction
{
	public enum Type
	{
		PARALLEL,
		SEQUENCE
	}

	public Type type = Type.SEQUENCE;
	public final List<BaseOverlayAction> actions = new ArrayList<BaseOverlayAction>();
	/** How often the group runs: below 0 repeats forever, 0 runs nothing. */
	public int loopCount = 1;

	@Override
	public String toString()
	{
		return "OverlayActionGroup[" + type + " x" + loopCount + " " + actions + "]";
	}
}
