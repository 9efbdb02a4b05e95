/*
 * Pairs an event type with the action it runs; CLICK is the only type, so the reader rejects any
 * other type attribute.
 */
package com.gt.gtint.free.articlemodel;

/** Runs an action when an event happens on the overlay that holds the binding. */
public class OnEventOverlayBinding
{
	public enum Type
	{
		CLICK
	}

	public final Type type;
	public BaseOverlayAction action;

	public OnEventOverlayBinding(Type type)
	{
		this.type = type;
	}

	@Override
	public String toString()
	{
		return "OnEventOverlayBinding[" + type + ": " + action + "]";
	}
}
