/*
 * Generic action record: the reader copies target and type from their attributes and puts every
 * other attribute of the action element into parameters, in attribute order. Nothing checks type,
 * so it is null when the attribute is absent.
 */
package com.gt.gtint.free.articlemodel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An action carried out by an overlay (the target) on behalf of a binding, e.g. "goToState" with
 * the parameter "state". The target's view interprets the type and its parameters.
 */
public class OverlayAction extends BaseOverlayAction
{
	/** The id of the overlay that carries out the action; null means the overlay that raised the event. */
	public String target;
	/** What to do. */
	public String type;
	/** The arguments of the action, by name. */
	public final Map<String, String> parameters = new LinkedHashMap<String, String>();

	@Override
	public String toString()
	{
		return "OverlayAction[" + type + " on " + target + " " + parameters + "]";
	}
}
