/*
 * Immutable width and height with value equality, so two sizes read separately compare equal and
 * can serve as map or set keys.
 */
package com.gt.gtint.free.articlemodel;

import java.io.Serializable;

/** An integer width and height: the size of an article, tile, asset, screen or bitmap. Stored serialized by ORMLite. */
public class Dimension implements Serializable
{
	/** Serialized version of this class. */
	private static final long serialVersionUID = 1L;

	public final int width;
	public final int height;

	/** Any value is accepted; -1 stands for an unknown size (e.g. an unreadable image). */
	public Dimension(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	@Override
	public boolean equals(Object other)
	{
		if (this == other)
		{
			return true;
		}
		if (!(other instanceof Dimension))
		{
			return false;
		}
		Dimension otherDimension = (Dimension) other;
		return width == otherDimension.width && height == otherDimension.height;
	}

	@Override
	public int hashCode()
	{
		// Matches equals: equal sizes always hash alike, e.g. 1024x768 gives 1024*31+768 = 32512;
		// very large widths wrap around int, which does not affect hashing.
		return width * 31 + height;
	}

	@Override
	public String toString()
	{
		return width + "x" + height;
	}
}
