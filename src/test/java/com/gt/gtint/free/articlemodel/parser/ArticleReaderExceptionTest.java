/*
 * Feeds each parser small broken inputs and expects ArticleReaderException from every one. in()
 * turns the inputs, written with single quotes, into UTF-8 streams, and assertRejected runs a
 * reader and fails if it returns normally. The cases cover truncated documents, an unexpected root
 * element, a missing required attribute and attribute values the readers refuse.
 */
package com.gt.gtint.free.articlemodel.parser;

import static org.junit.Assert.fail;

import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.vo.ArticleDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Each reader reports a malformed file as an ArticleReaderException (the download then fails instead of crashing). */
@RunWith(RobolectricTestRunner.class)
public class ArticleReaderExceptionTest {
	private static final File ROOT = new File("/content");
	/**
	 * A complete article document. It is used where only the other argument is broken, and, for
	 * the folio reader, as a well-formed file with the wrong root.
	 */
	private static final String ARTICLE = "<article width='612' height='792'><tile width='612' height='792'><content source='p.pdf' page='0'/></tile></article>";

	/**
	 * Unlike Runnable, this lets the lambdas throw checked exceptions.
	 */
	private interface Read {
		void read() throws Exception;
	}

	private static InputStream in(String text) {
		// Every single quote becomes a double quote, so an input can never contain a literal
		// single quote.
		return new ByteArrayInputStream(text.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Any other exception type escapes the catch and fails the test as well, so a reader must
	 * report the problem as ArticleReaderException specifically.
	 */
	private static void assertRejected(Read read) throws Exception {
		try {
			read.read();
			fail("a malformed file was accepted");
		} catch (ArticleReaderException expected) {
			// reported as unreadable content
		}
	}

	@Test
	public void readersRejectMalformedFiles() throws Exception {
		final DynamicContentManifestXmlReader manifestXml = new DynamicContentManifestXmlReader();
		assertRejected(() -> manifestXml.readManifestXml(in("<manifest><index type='text/html' href='index.html'/><resources><resource href='a'")));
		assertRejected(() -> manifestXml.readManifestXml(in("<folio/>")));

		final ManifestJsonReader manifestJson = new ManifestJsonReader();
		assertRejected(() -> manifestJson.readManifestJson(in("{'resources': [{'href': 'a', 'md5': 'x'")));
		assertRejected(() -> manifestJson.readManifestJson(in("['resources']")));
		// The resource entry has an md5 but no href.
		assertRejected(() -> manifestJson.readManifestJson(in("{'resources': [{'md5': 'x'}]}")));

		final ArticleXmlReader articleXml = new ArticleXmlReader();
		final ArticleDescriptor descriptor = new ArticleDescriptor();
		descriptor.name = "malformed";
		final Article article = new Article(descriptor);
		assertRejected(() -> articleXml.readArticleXml(article, in("<article><tile width='wide'/></article>"), null, ROOT, false));
		assertRejected(() -> articleXml.readArticleXml(article, in("<article layoutPolicy='sideways'/>"), null, ROOT, false));
		// The article file is well formed here; only the overlays input is cut off.
		assertRejected(() -> articleXml.readArticleXml(article, in(ARTICLE), in("<overlays><overlay type='hyperlink'"), ROOT, false));

		final FolioXmlReader folioXml = new FolioXmlReader();
		assertRejected(() -> folioXml.readArticleFolioXml(in("<folio><tile"), ROOT, false));
		assertRejected(() -> folioXml.readArticleFolioXml(in(ARTICLE), ROOT, false));
	}
}
