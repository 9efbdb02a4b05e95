package com.gt.gtint.free.configuration;

import android.content.Context;
import android.content.res.Resources;
import android.util.Pair;

import com.google.common.base.Strings;
import com.google.common.primitives.Ints;
import com.gt.gtint.free.R;
import com.gt.gtint.free.articlemodel.Dimension;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.utils.BaseXmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the bundled raw settings resource into a flat map keyed by slash-separated tag paths below
 * the Android element, for example "Endpoints/ConfigurationService".
 */
@Singleton
class LocalSettingsReader
{
	private Context _context;

	@Inject
	public LocalSettingsReader(final Context context)
	{
		_context = context;
	}

	/**
	 * Always returns a map, possibly empty or partly filled; each call allocates and parses a
	 * fresh map and keeps nothing from earlier calls.
	 */
	@SuppressWarnings("boxing")
	public Map<String, Object> getSettings()
	{
		Map<String, Object> settings = new HashMap<String, Object>();

		try
		{
			AppSettingsXmlParser.parseAppSettingsXml(_context.getResources().openRawResource(R.raw.application_settings), settings);
		}
		/*
		 * Errors reported in the catch blocks below are only logged, so the program goes on with whatever settings were read so far.
		 */
		catch (Resources.NotFoundException e)
		{
			DpsLog.e(DpsLogCategory.SETTINGS, "Failed to find the application-settings.xml file", e);
		}
		catch (XmlPullParserException e)
		{
			DpsLog.e(DpsLogCategory.SETTINGS, "Failed to parse the application-settings.xml file", e);
		}
		catch (IOException e)
		{
			DpsLog.e(DpsLogCategory.SETTINGS, "Failed to parse the application-settings.xml file", e);
		}

		return settings;
	}

	/**
	 * Parser for the app settings XML file. Use this util carefully, since any deviation in the XML file schema may cause it to break.
	 */
	private static class AppSettingsXmlParser extends BaseXmlParser
	{
		/**
		 * Closes the stream in every case, but only once the loop is entered; a failure in
		 * createParser or the first nextTag propagates without closing it.
		 */
		public static void parseAppSettingsXml(final InputStream in, final Map<String, Object> settings) throws XmlPullParserException, IOException
		{
			XmlPullParser parser = createParser(in);

			/* Ignore any whitespace before the very first "Settings" tag. */
			parser.nextTag();

			try
			{
				/*
				 * The "Settings" tag itself is skipped, the "Android" tag is processed with all its sub tags and any other top-level tag is skipped.
				 */
				while (true)
				{
					// Text and other event types fall through the switch untouched, so the loop
					// simply advances past them.
					switch (parser.getEventType())
					{
						case XmlPullParser.START_TAG:
							String tagName = parser.getName();
							if ("Settings".equals(tagName))
							{
								/* do nothing; skip processing this tag */
							}
							else if ("Android".equals(tagName))
							{
								// processAndroidTag returns on the Android end tag, and the
								// following next() moves past it so that END_TAG is not taken as
								// the end of the document.
								processAndroidTag(parser, settings);
							}
							else
							{
								// skipTag is expected to stop on the matching end tag; next() then
								// moves past it.
								skipTag(parser);
							}
							break;
						case XmlPullParser.END_TAG:
							/* Once an end tag is reached at this level, the parsing is done. */
							return;
					}

					parser.next();
				}
			}
			finally
			{
				if (in != null)
				{
					try
					{
						in.close();
					}
					catch (Exception e)
					{
						// we tried
					}
				}
			}
		}

		private static void processAndroidTag(final XmlPullParser parser, final Map<String, Object> settings) throws XmlPullParserException,
				IOException
		{
			/* We're currently on the Android start tag. Go to the next tag. */
			parser.next();

			// An empty prefix means direct children of Android get plain names such as
			// "ProjectId", without any leading path.
			processSubTag(parser, settings, "");
		}

		private static void processSubTag(final XmlPullParser parser, final Map<String, Object> settings, final String subTagPath)
				throws XmlPullParserException, IOException
		{
			/* If for some reason we're starting on the end tag already, just return. */
			if (parser.getEventType() == XmlPullParser.END_TAG)
			{
				return;
			}

			while (true)
			{
				if (parser.getEventType() == XmlPullParser.START_TAG)
				{
					/* This is either a node that we want to remember or a parent node. */

					String tagName = parser.getName();

					// startsWith rather than equals, so Rendition tags nested deeper under
					// SupportedRenditions are collected too; their text is still read afterwards
					// by the code below.
					if (subTagPath.startsWith("SupportedRenditions") && tagName.equals("Rendition"))
					{
						/* We support special logic for the "Rendition" tag which has key elements as attributes. */
						processRenditionTag(parser, settings);
					}
					else if (subTagPath.startsWith("Backdoor/PublicationIdChoices") && tagName.equals("PublicationIdChoice"))
					{
						/* Preflight backdoor choices also keep their data in attributes, so this code is very similar to the above. */
						processPairChoiceTag(parser, settings, "Backdoor/PublicationIdChoices");
					}

					// Reading the text advances the parser, so attributes must be taken before
					// this line, which is why the attribute handlers run first.
					String tagValue = readXmlTextNoFail(parser).trim();

					// Only the tag name is stored, so the last listed marketplace tag wins when
					// several are present.
					if (subTagPath.startsWith("Marketplace")
							&& (tagName.equals("GooglePlay") || tagName.equals("Amazon") || tagName.equals("Samsung")))
					{
						settings.put("Marketplace", tagName);
					}

					// Later duplicates of the same path overwrite earlier values.
					if (!Strings.isNullOrEmpty(tagValue))
					{
						/* This tag has text, use that as a value. */
						settings.put(subTagPath + tagName, tagValue);
					}
					else
					{
						/* There is no text inside of this tag, so use this as a parent node name and go recursive. */
						processSubTag(parser, settings, subTagPath + tagName + "/");
					}
				}
				else if (parser.getEventType() == XmlPullParser.END_TAG)
				{
					break;
				}

				parser.next();
			}
		}

		/**
		 * Invalid or missing ShortEdge or LongEdge attributes drop this entry silently;
		 * SupportedRenditions then holds a Collection of Dimension rather than a String.
		 */
		private static void processRenditionTag(final XmlPullParser parser, final Map<String, Object> settings)
		{
			/* This is basically a "Rendition" tag, so its attributes contain all data we need. */
			String shortEdge = parser.getAttributeValue(null, "ShortEdge");
			String longEdge = parser.getAttributeValue(null, "LongEdge");

			if (shortEdge == null || longEdge == null)
			{
				return;
			}

			// tryParse gives null for non-numeric text or values outside the int range, such as
			// "abc" or "99999999999".
			Integer shortEdgeInt = Ints.tryParse(shortEdge);
			Integer longEdgeInt = Ints.tryParse(longEdge);

			if (shortEdgeInt == null || longEdgeInt == null)
			{
				return;
			}

			// The cast is unchecked: a text value stored earlier under "SupportedRenditions" would
			// fail here with a ClassCastException.
			@SuppressWarnings("unchecked")
			Collection<Dimension> renditions = (Collection<Dimension>)settings.get("SupportedRenditions");
			if (renditions == null)
			{
				renditions = new ArrayList<Dimension>();
				settings.put("SupportedRenditions", renditions);
			}
			try
			{
				/* Yes, landscape orientation is longEdgeInt x shortEdgeInt. */
				renditions.add(new Dimension(longEdgeInt, shortEdgeInt));
			}
			catch (IllegalArgumentException e)
			{
				DpsLog.e(DpsLogCategory.SETTINGS, e);
			}
		}

		/**
		 * Entries keep document order, and duplicate names are kept, since this is a list rather
		 * than a map.
		 */
		private static void processPairChoiceTag(final XmlPullParser parser, final Map<String, Object> settings, final String key)
		{
			/* The tag contains name and value attributes Ex. <PublicationIdChoice Name="Sample" Value="00000000-0000-0000-0000-000000000000" /> */
			String nameValue = parser.getAttributeValue(null, "Name");
			String valueValue = parser.getAttributeValue(null, "Value");

			if (nameValue == null || valueValue == null)
			{
				return;
			}

			@SuppressWarnings("unchecked")
			Collection<Pair<String, String>> choices = (Collection<Pair<String, String>>)settings.get(key);
			if (choices == null)
			{
				choices = new ArrayList<Pair<String, String>>();
				settings.put(key, choices);
			}
			try
			{
				choices.add(new Pair<String, String>(nameValue, valueValue));
			}
			catch (IllegalArgumentException e)
			{
				DpsLog.e(DpsLogCategory.SETTINGS, e);
			}
		}
	}
}
