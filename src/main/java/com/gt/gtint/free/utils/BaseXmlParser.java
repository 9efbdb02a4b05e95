/*
 * Static helpers that subclasses use to drive an XmlPullParser. createParser sets a parser up on a
 * stream, skipTag throws away a whole element subtree, and readXmlTextNoFail reads an element's
 * text while tolerating empty or nested elements. Both helpers expect the parser to be on a start
 * tag. They leave it at a known position, so the caller's next step continues from there.
 */
package com.gt.gtint.free.utils;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Base of the pull parsers for the configuration-service XML, the local app settings and the sign-in response.
 */
public abstract class BaseXmlParser
{
	/**
	 * A namespace-unaware pull parser on the stream, with the encoding taken from the document.
	 */
	protected static XmlPullParser createParser(final InputStream in) throws XmlPullParserException, IOException
	{
		final XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(in, null);
		return parser;
	}

	/**
	 * Skips the current start tag and everything inside it, leaving the parser on the matching end tag.
	 */
	protected static void skipTag(final XmlPullParser parser) throws XmlPullParserException, IOException
	{
		if (parser.getEventType() != XmlPullParser.START_TAG)
		{
			throw new IllegalStateException("skipTag must start on a start tag");
		}

		// depth counts the elements still open and starts at 1 for the current one. For example,
		// from <a> in <a><b/></a>: the START of b raises it to 2, the END of b lowers it to 1, the
		// END of a lowers it to 0, and the loop stops on </a>.
		int depth = 1;
		while (depth != 0)
		{
			switch (parser.next())
			{
				case XmlPullParser.START_TAG:
					depth++;
					break;
				case XmlPullParser.END_TAG:
					depth--;
					break;
				case XmlPullParser.END_DOCUMENT:
					// Without this, a truncated document would leave depth above zero with no tags
					// left to close it.
					throw new XmlPullParserException("Unexpected end of document in skipTag", parser, null);
				default:
					break;
			}
		}
	}

	/**
	 * Reads the text of the current start tag. Unlike XmlPullParser.nextText() it does not fail on an element without
	 * text or with child elements; it returns "" then:
	 * <ul>
	 * <li>text only: returns the text, the parser is left on the element's end tag;</li>
	 * <li>empty element: returns "", the parser is left on the element's end tag;</li>
	 * <li>child elements: returns "", the parser is left on the first child's start tag, nothing of it consumed.</li>
	 * </ul>
	 */
	protected static String readXmlTextNoFail(final XmlPullParser parser) throws XmlPullParserException, IOException
	{
		String result = "";
		// next() is used here, not nextTag(), so that a TEXT event is actually seen. An element
		// that closes at once gives END_TAG, and result stays "".
		if (parser.next() == XmlPullParser.TEXT)
		{
			final String text = parser.getText();
			// The text is kept only when the end tag directly follows it. If a child start tag
			// comes next, the text is dropped and the parser stays on that child.
			if (parser.nextTag() == XmlPullParser.END_TAG)
			{
				result = text;
			}
		}
		return result;
	}
}
