/*
 * Downloads, installs and parses content through three routes: a CollectionDownloadManager request
 * for the articles, a DynamicBannerDownloadOperationCreator for the banner, and the factory's
 * download-and-parse bucket for the protected and corrupted cases. Each run waits for its
 * operation, checks for COMPLETED or FAILED, and asserts the install state. assertInstalled also
 * requires the content root to lie under the app's external files directory. The md5 test hooks
 * the article's changed signal to rewrite every digest in the parsed manifest.
 */
package com.gt.gtint.free.operation.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.Start;
import com.gt.gtint.free.TopLevel;
import com.gt.gtint.free.articlemodel.HyperlinkOverlay;
import com.gt.gtint.free.articlemodel.PdfAsset;
import com.gt.gtint.free.collectionview.controller.CollectionScrollPositionManager;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.DynamicBanner;
import com.gt.gtint.free.model.DynamicContent;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationFactory;
import com.gt.gtint.free.operation.OperationState;
import com.gt.gtint.free.model.vo.DynamicContentManifestDescriptor;
import com.gt.gtint.free.model.vo.Resource;
import com.gt.gtint.free.signal.PropertyChange;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.signal.SignalFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.Map;


/** Opening content: its package is downloaded, installed under the files directory and parsed into the article model. */
@RunWith(RobolectricTestRunner.class)
public class CollectionDownloadManagerTest {

	@Test
	public void downloadsInstallsAndParsesTheHtmlAndPdfArticlesAndTheDynamicBanner() throws Exception {
		final Map<String, CollectionElement> elements = TopLevel.elements();
		final Collection top = elements.get("free-html").getCollection();
		final SignalFactory signals = MainApplication.getApplication().getApplicationGraph().get(SignalFactory.class);
		// Tied to the free-html element and to a pinning scroll position manager over the top
		// collection. The same manager serves both article requests below.
		final CollectionDownloadManager manager = new CollectionDownloadManager(elements.get("free-html"), false,
				new CollectionScrollPositionManager(elements.get("free-html"), top, CollectionScrollPositionManager.ScrollPositionManagerMode.PINNING, signals, false), signals);

		// The last argument is the index handed to requestArticleDownload: 0 for free-html and 1
		// for pdf-article.
		final Article html = download(manager, top, elements, "free-html", 0);
		assertTrue(html.getManifest().isHtmlIndexType());
		// The manifest's index href must name a file that exists under the installed root.
		assertTrue(new File(html.getRoot(), html.getManifest().indexHRef).isFile());

		final Article pdf = download(manager, top, elements, "pdf-article", 1);
		// The PDF article parses into two tiles. The first tile holds a PdfAsset, and its first
		// overlay is a hyperlink.
		assertEquals(2, pdf.getTiles().size());
		assertTrue(pdf.getTiles().get(0).content instanceof PdfAsset);
		assertTrue(pdf.getTiles().get(0).overlays.get(0) instanceof HyperlinkOverlay);

		final CollectionElement bannerElement = elements.get("html-banner");
		final DynamicBanner banner = (DynamicBanner) bannerElement.getContentElement();
		// The removal callback ignores its argument. create builds the banner's download operation
		// with the graph's OperationFactory.
		final Operation op = new DynamicBannerDownloadOperationCreator(top, bannerElement, banner, removed -> { },
				MainApplication.getApplication().getApplicationGraph().get(OperationFactory.class)).create();
		op.start();
		// waitForCompletion blocks this thread until the banner operation ends.
		op.waitForCompletion();
		assertInstalled(banner);
		assertTrue(new File(banner.getRoot(), "index.html").isFile());
		// Shared resources install apart from the banner. The style sheet sits under the root of
		// the latest version of the banner's first shared resource.
		assertTrue(new File(banner.getSharedResources().get(0).getSharedResource().getLatest().getRoot(), "style.css").isFile());
	}

	@Test
	public void protectedContentIsServedOnlyWithTheEntitlementHeaders() throws Exception {
		final CollectionElement element = TopLevel.elements().get("protected-article");
		final Article article = (Article) element.getContentElement();
		final OperationFactory factory = MainApplication.getApplication().getApplicationGraph().get(OperationFactory.class);
		// First attempt, made before any sign-in: the bucket fails and the article is not
		// installed.
		Operation op = factory.createDynamicContentDownloadAndParseOperationBucket(article, element, false);
		op.start();
		assertTrue(Start.runUntil(op::isDone));
		assertEquals(OperationState.FAILED, op.getState());
		assertFalse(article.isInstalled());

		// The second attempt comes only after sign-in has finished and the article's entitlements
		// have been refreshed.
		final Operation signIn = factory.createSignIn(null, "reader@example.com", "sample-password");
		signIn.start();
		signIn.waitForCompletion();
		article.refreshEntitlements().waitForCompletion();
		// A new bucket is built for the second attempt. The failed one is not restarted.
		op = factory.createDynamicContentDownloadAndParseOperationBucket(article, element, false);
		op.start();
		assertTrue(Start.runUntil(op::isDone));
		assertEquals(OperationState.COMPLETED, op.getState());
		assertInstalled(article);
	}

	@Test
	public void aFileWhoseMd5DoesNotMatchTheManifestFailsTheDownload() throws Exception {
		final CollectionElement element = TopLevel.elements().get("free-html");
		final Article article = (Article) element.getContentElement();
		// the manifest, as parsed, names another md5 for every file
		final Signal.Handler<List<PropertyChange<Article>>> corrupt = changes -> {
			for (PropertyChange<Article> change : changes) {
				// Only a manifest change with a non-null new value is rewritten. Changes to any
				// other property pass through untouched.
				if ("manifest".equals(change.getPropertyName()) && change.getNewValue() != null) {
					for (Resource resource : ((DynamicContentManifestDescriptor) change.getNewValue()).resources.values()) {
						resource.md5 = "00000000000000000000000000000000";
					}
				}
			}
		};
		// Added before the operation is created, so the handler is already attached when the
		// manifest is set.
		article.getChangedSignal().add(corrupt);
		final Operation op = MainApplication.getApplication().getApplicationGraph().get(OperationFactory.class)
				.createDynamicContentDownloadAndParseOperationBucket(article, element, false);
		op.start();
		assertTrue(Start.runUntil(op::isDone));
		assertEquals(OperationState.FAILED, op.getState());
		assertFalse(article.isInstalled());
		// The failed check leaves no index.html under the article's root.
		assertFalse(new File(article.getRoot(), "index.html").exists());
		// Detached so the handler no longer rewrites this article's manifests.
		article.getChangedSignal().remove(corrupt);
	}

	private static Article download(CollectionDownloadManager manager, Collection top, Map<String, CollectionElement> elements, String name, int index) throws Exception {
		final Article article = (Article) elements.get(name).getContentElement();
		// Start.runUntil polls while running the main looper, until the operation is done.
		final Operation op = manager.requestArticleDownload(top, elements.get(name), article, index, false);
		assertTrue(Start.runUntil(op::isDone));
		assertEquals(OperationState.COMPLETED, op.getState());
		assertInstalled(article);
		return article;
	}

	/**
	 * Both installed and parsed. The third check compares path prefixes with
	 * getExternalFilesDir(null).
	 */
	private static void assertInstalled(DynamicContent<?> content) {
		assertTrue(content.isInstalled());
		assertTrue(content.isParsed());
		assertTrue(content.getRoot().getPath().startsWith(MainApplication.getAppContext().getExternalFilesDir(null).getPath()));
	}
}
