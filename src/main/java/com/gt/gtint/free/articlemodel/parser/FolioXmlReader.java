/*
 * Parses a legacy Folio.xml, in which tiles and an overlays block share one root, into an
 * ArticleDescriptor using the inherited AbstractArticleXmlReader helpers. The descriptor is marked
 * legacy before parsing, the folio root's attributes give the layout values, tile children are
 * appended with their index, overlays children feed the descriptor's overlay list, and other
 * children are skipped. Failures become an ArticleReaderException naming the root folder, the
 * stream is always closed, and only a fully read descriptor is completed and logged.
 */
package com.gt.gtint.free.articlemodel.parser;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.vo.ArticleDescriptor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads the legacy Folio.xml at the content root: the article's tiles and overlays in one file
 * (elements and attributes as described in AbstractArticleXmlReader). A legacy HTML article is a
 * single tile whose content is an .html file.
 *
 *   <folio version="1.0.0" width="1024" height="768" layoutPolicy="horizontal" smoothScrolling="true">
 *     <tile x="0" y="0" width="1024" height="768"> <content source="page1.jpg"/> </tile>
 *     ...
 *     <overlays>
 *       <overlay type="hyperlink" id="l1" x="100" y="600" width="200" height="40" uri="http://example.com"/>
 *     </overlays>
 *   </folio>
 */
@Singleton
public class FolioXmlReader extends AbstractArticleXmlReader
{
	@Inject
	public FolioXmlReader()
	{
	}

	/**
	 * Returns the article described by the Folio.xml, marked as legacy format; asset uris are files
	 * under root. The stream is closed. The flag has no effect.
	 */
	public ArticleDescriptor readArticleFolioXml(InputStream folioXml, File root, boolean flag) throws ArticleReaderException
	{
		final ArticleDescriptor descriptor = createDescriptor();
		descriptor.isLegacyFolioFormat = true;
		try
		{
			final XmlPullParser parser = createParser(folioXml);
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "folio");
			readArticleAttributes(parser, descriptor);
			while (nextChild(parser))
			{
				final String name = parser.getName();
				if ("tile".equals(name))
				{
					descriptor.tiles.add(readTile(parser, descriptor.tiles.size(), root));
				}
				else if ("overlays".equals(name))
				{
					// Unlike the native article, overlays live in this same file; every overlays
					// block found is read into the same list.
					readOverlays(parser, root, descriptor.overlays);
				}
				else
				{
					skipUnknown(parser);
				}
			}
		}
		catch (XmlPullParserException | IOException e)
		{
			// The message names the content folder, because no Article is passed in here to
			// identify the article.
			throw new ArticleReaderException("Failed to read Folio.xml in " + root, e);
		}
		finally
		{
			closeQuietly(folioXml);
		}

		completeDescriptor(descriptor);
		DpsLog.d(DpsLogCategory.PARSING, "Read Folio.xml in %s: %d tiles, %d overlays", root, descriptor.tiles.size(), descriptor.overlays.size());
		return descriptor;
	}
}
