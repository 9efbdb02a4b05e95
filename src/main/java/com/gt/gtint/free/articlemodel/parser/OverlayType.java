/*
 * Maps each overlay kind to its name in the overlays XML, with a lookup from a name back to a kind
 * that lowercases both sides before comparing, so "IMAGEPAN", "imagePan" and "imagepan" all find
 * IMAGE_PAN, and an unknown name gives null.
 */
package com.gt.gtint.free.articlemodel.parser;

import java.util.Locale;

/**
 * The kinds of overlay. toString() is the name used for the "type" attribute in the overlays XML
 * and for the analytics value "dps.rich.type"; APPLICATION is the app itself (links not raised by
 * an overlay) and never appears in the XML.
 */
public enum OverlayType
{
	AUDIO("audio"),
	BUTTON("button"),
	HYPERLINK("hyperlink"),
	IMAGE("image"),
	IMAGE_PAN("imagePan"),
	IMAGE_SEQUENCE("imageSequence"),
	MULTI_STATE("multiState"),
	SCROLLABLE_FRAME("scrollableFrame"),
	VIDEO("video"),
	WEBVIEW("webview"),
	APPLICATION("application");

	private final String _value;

	OverlayType(String value)
	{
		_value = value;
	}

	/** The type with the given name (case ignored), or null if there is none. */
	public static OverlayType fromString(String value)
	{
		if (value != null)
		{
			// Locale.ENGLISH keeps the lowercasing independent of the device locale; under a
			// Turkish locale "I" would lowercase to a dotless i and "IMAGE" would not match.
			final String lowerCaseValue = value.toLowerCase(Locale.ENGLISH);
			for (OverlayType type : values())
			{
				if (type._value.toLowerCase(Locale.ENGLISH).equals(lowerCaseValue))
				{
					return type;
				}
			}
		}
		return null;
	}

	@Override
	public String toString()
	{
		return _value;
	}
}
