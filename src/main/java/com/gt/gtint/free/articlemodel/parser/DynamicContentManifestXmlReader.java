/*
 * Parses a package's manifest.xml into a DynamicContentManifestDescriptor with a pull parser,
 * borrowing the child-iteration, skip and close helpers of AbstractArticleXmlReader. Under the
 * manifest root it takes the index type and href, the overlays href and every resource, and skips
 * any other element. Parse, I/O and bad-attribute errors all become an ArticleReaderException, the
 * stream is closed in every case, and a manifest with no index href is rejected once parsing is
 * done.
 */
package com.gt.gtint.free.articlemodel.parser;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.vo.DynamicContentManifestDescriptor;
import com.gt.gtint.free.model.vo.Resource;
import com.gt.gtint.free.utils.BaseXmlParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads the manifest.xml of an article or dynamic banner package:
 *
 *   <manifest>
 *     <index type="application/xml" href="article.xml"/>   (type "text/html" = an HTML article whose index is the page)
 *     <overlays href="overlays.xml"/>                      (optional)
 *     <resources>
 *       <resource href="article.xml" md5="9e107d9d372bb6826bd81d3542a419d6" length="2048"/>
 *       ...
 *     </resources>
 *   </manifest>
 *
 * Every file of the package is a resource, the index and overlays files included; href is the
 * path relative to the package root (and to the manifest's URL), length is in bytes.
 */
@Singleton
public class DynamicContentManifestXmlReader extends BaseXmlParser
{
	@Inject
	public DynamicContentManifestXmlReader()
	{
	}

	/**
	 * Returns the index, the overlays href and the resources keyed by href; the stream is closed.
	 */
	public DynamicContentManifestDescriptor readManifestXml(InputStream manifestXml) throws ArticleReaderException
	{
		final DynamicContentManifestDescriptor manifest = new DynamicContentManifestDescriptor();
		try
		{
			final XmlPullParser parser = createParser(manifestXml);
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "manifest");
			while (AbstractArticleXmlReader.nextChild(parser))
			{
				final String name = parser.getName();
				if ("index".equals(name))
				{
					// Attributes are read before skipTag moves the parser past this element; a
					// missing type simply stays null.
					manifest.indexType = parser.getAttributeValue(null, "type");
					manifest.indexHRef = parser.getAttributeValue(null, "href");
					skipTag(parser);
				}
				else if ("overlays".equals(name))
				{
					manifest.overlaysHRef = parser.getAttributeValue(null, "href");
					skipTag(parser);
				}
				else if ("resources".equals(name))
				{
					// Walks the children of resources with the same helper as the outer loop, so
					// non-resource children are skipped instead of failing the read.
					while (AbstractArticleXmlReader.nextChild(parser))
					{
						if ("resource".equals(parser.getName()))
						{
							final Resource resource = readResource(parser);
							// Keyed by href, so when an href repeats, the later resource replaces
							// the earlier one.
							manifest.resources.put(resource.href, resource);
						}
						else
						{
							AbstractArticleXmlReader.skipUnknown(parser);
						}
					}
				}
				else
				{
					AbstractArticleXmlReader.skipUnknown(parser);
				}
			}
		}
		catch (XmlPullParserException | IOException e)
		{
			throw new ArticleReaderException("Failed to read manifest xml", e);
		}
		finally
		{
			AbstractArticleXmlReader.closeQuietly(manifestXml);
		}

		// Checked only after a successful parse; both a missing index element and an index without
		// href leave this null.
		if (manifest.indexHRef == null)
		{
			throw new ArticleReaderException("The manifest xml names no index");
		}
		DpsLog.d(DpsLogCategory.PARSING, "Read manifest xml: index %s (%s), overlays %s, %d resources", manifest.indexHRef, manifest.indexType, manifest.overlaysHRef, manifest.resources.size());
		return manifest;
	}

	private static Resource readResource(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		final Resource resource = new Resource();
		resource.href = parser.getAttributeValue(null, "href");
		// An empty href is rejected like a missing one; throwing XmlPullParserException lets
		// readManifestXml wrap it like any other parse error.
		if (resource.href == null || resource.href.isEmpty())
		{
			throw new XmlPullParserException("A resource needs an href", parser, null);
		}
		resource.md5 = parser.getAttributeValue(null, "md5");
		final String length = parser.getAttributeValue(null, "length");
		// length is optional and left unset when absent; the value is trimmed first, so " 2048 "
		// parses as 2048.
		if (length != null)
		{
			try
			{
				resource.length = Long.parseLong(length.trim());
			}
			catch (NumberFormatException e)
			{
				// A non-numeric or out-of-range value such as "2k" becomes a parse error, with the
				// NumberFormatException kept as its cause.
				throw new XmlPullParserException("Resource length is not a number: " + length, parser, e);
			}
		}
		skipTag(parser);
		return resource;
	}
}
