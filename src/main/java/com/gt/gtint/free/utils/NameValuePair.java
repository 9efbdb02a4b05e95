/*
 * An immutable pair: name and value are stored exactly as given, null included, and never change
 * afterwards.
 */
package com.gt.gtint.free.utils;

/**
 * A name and its value: a URL query parameter or an extra request header.
 */
public class NameValuePair
{
	private final String _name;
	private final String _value;

	public NameValuePair(final String name, final String value)
	{
		_name = name;
		_value = value;
	}

	public String getName()
	{
		return _name;
	}

	public String getValue()
	{
		return _value;
	}
}
