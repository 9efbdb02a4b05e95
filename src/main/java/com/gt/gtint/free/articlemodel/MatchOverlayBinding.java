/*
 * The reader fills this holder from a match element: the three attributes are stored unchanged and
 * any of them may be null, while action is either one action or a sequence group.
 */
package com.gt.gtint.free.articlemodel;

/**
 * Runs an action on the overlay that holds the binding when the property name of the overlay
 * source takes the given value (e.g. when slideshow "mso1" shows state "s2").
 */
public class MatchOverlayBinding
{
	/** The id of the watched overlay; null means the overlay that holds the binding. */
	public String source;
	/** The watched property. */
	public String name;
	/** The value the property must take. */
	public String value;
	public BaseOverlayAction action;

	@Override
	public String toString()
	{
		return "MatchOverlayBinding[" + source + "." + name + "=" + value + ": " + action + "]";
	}
}
