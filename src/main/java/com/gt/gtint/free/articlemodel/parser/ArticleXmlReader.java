/*
 * Parses a native article's XML and, when given, its overlays XML into one ArticleDescriptor,
 * using the tile, overlay and attribute helpers inherited from AbstractArticleXmlReader. The
 * article stream is read first: the root's attributes set the layout values, each tile child is
 * appended with its position, and unknown children are skipped. A non-null overlays stream then
 * adds its top-level overlays to the same descriptor. Any parse or I/O failure becomes an
 * ArticleReaderException, both streams are closed either way, and only a fully read descriptor is
 * completed and logged.
 */
package com.gt.gtint.free.articlemodel.parser;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.vo.ArticleDescriptor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads a native article: the article XML (the manifest's index href) and the optional overlays
 * XML (the manifest's overlays href).
 *
 * Article XML (elements and attributes as described in AbstractArticleXmlReader):
 *   <article version="2.0.0" width="1024" height="1536" layoutPolicy="vertical"
 *            smoothScrolling="false" fitToScreen="true" migrated="false">
 *     <tile x="0" y="0" width="1024" height="768"> <content source="page1.pdf" page="0" width="612" height="792"/> ... </tile>
 *     ...
 *   </article>
 * Overlays XML:
 *   <overlays>
 *     <overlay type="image" id="o1" x="10" y="20" width="300" height="200"> <asset source="photo.jpg"/> </overlay>
 *     ...
 *   </overlays>
 */
@Singleton
public class ArticleXmlReader extends AbstractArticleXmlReader
{
	@Inject
	public ArticleXmlReader()
	{
	}

	/**
	 * Returns the tiles (with their overlays), all top-level overlays and the article's layout
	 * values; asset uris are files under root. Both streams are closed. The flag has no effect.
	 */
	public ArticleDescriptor readArticleXml(Article article, InputStream articleXml, InputStream overlaysXml, File root, boolean flag) throws ArticleReaderException
	{
		final ArticleDescriptor descriptor = createDescriptor();
		try
		{
			final XmlPullParser articleParser = createParser(articleXml);
			articleParser.nextTag();
			// require throws an XmlPullParserException when the first tag is not article, and the
			// catch below turns it into an ArticleReaderException.
			articleParser.require(XmlPullParser.START_TAG, null, "article");
			readArticleAttributes(articleParser, descriptor);
			while (nextChild(articleParser))
			{
				if ("tile".equals(articleParser.getName()))
				{
					// The current list size is passed as the new tile's index, so tiles are
					// numbered 0, 1, 2 in document order.
					descriptor.tiles.add(readTile(articleParser, descriptor.tiles.size(), root));
				}
				else
				{
					skipUnknown(articleParser);
				}
			}

			if (overlaysXml != null)
			{
				final XmlPullParser overlaysParser = createParser(overlaysXml);
				overlaysParser.nextTag();
				overlaysParser.require(XmlPullParser.START_TAG, null, "overlays");
				readOverlays(overlaysParser, root, descriptor.overlays);
			}
		}
		catch (XmlPullParserException | IOException e)
		{
			throw new ArticleReaderException("Failed to read the article xml of " + DpsLog.getName(article), e);
		}
		finally
		{
			// Closing in finally means the caller never closes either stream itself, whether
			// reading succeeded or failed.
			closeQuietly(articleXml);
			closeQuietly(overlaysXml);
		}

		// Reached only when both files were read without error; any failure has already left the
		// method through the throw above.
		completeDescriptor(descriptor);
		DpsLog.d(DpsLogCategory.PARSING, "Read article xml of %s: %d tiles, %d overlays", DpsLog.getName(article), descriptor.tiles.size(), descriptor.overlays.size());
		return descriptor;
	}
}
