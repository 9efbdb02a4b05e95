package com.gt.gtint.free.collectionview.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.net.Uri;
import android.view.View;

import com.gt.gtint.free.Start;
import com.gt.gtint.free.collectionview.CollectionActivity;
import com.gt.gtint.free.collectionview.CollectionActivityTest;
import com.gt.gtint.free.content.CrossfadeView;
import com.gt.gtint.free.content.PdfAssetView;
import com.gt.gtint.free.content.delegates.IContentLifecycle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.StubServer;

/** navto:// and goto:// inside the pages of a collection, and the back stack they keep. */
@RunWith(RobolectricTestRunner.class)
public class NavigationControllerTest {

	@After
	public void tearDown() throws Exception {
		CollectionActivityTest.awaitBackgroundWork();
	}

	@Test
	public void linksPageInsideTheCollectionAndBackReturns() throws Exception {
		StubServer.start();
		final CollectionActivity activity = (CollectionActivity) Start.launch();
		CollectionActivityTest.openFromCard(activity, "A free HTML article", "free-html");
		NavigationController navigation = activity.getFocusCollectionFragment().getCollectionContext().getNavigationController();

		navigation.handleNavToUri(Uri.parse("navto://pdf-article#2"));
		assertEquals("pdf-article", CollectionActivityTest.focusName(activity));
		navigation.handleNavToUri(Uri.parse("navto://relative/next"));
		assertEquals("protected-article", CollectionActivityTest.focusName(activity));
		navigation.handleNavToUri(Uri.parse("navto:///"));
		assertEquals("protected-article", CollectionActivityTest.focusName(activity));
		// These jumps inside the collection add no fragment back-stack entries beyond the one left
		// by opening the card.
		assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

		// Back walks the controller's own history: protected-article to pdf-article to free-html,
		// and then returns false with nothing left.
		assertTrue(navigation.handleBackNavigation());
		assertEquals("pdf-article", CollectionActivityTest.focusName(activity));
		assertTrue(navigation.handleBackNavigation());
		assertEquals("free-html", CollectionActivityTest.focusName(activity));
		assertFalse(navigation.handleBackNavigation());

		navigation.handleNavToUri(Uri.parse("navto://relative/previous"));
		// From free-html, the first article, "previous" leaves focus unchanged.
		assertEquals("free-html", CollectionActivityTest.focusName(activity));
		navigation.handleNavToUri(Uri.parse("navto://article/pdf-article"));
		navigation.handleGoToUri(Uri.parse("goto://article/metered-article"));
		assertEquals("metered-article", CollectionActivityTest.focusName(activity));
		assertFalse(navigation.handleBackNavigation());
	}

	/** J5: the PDF article's own link (page1.pdf: "Go to page 2", navto://relative/current#1), tapped, scrolls the article to its page 2. */
	@Test
	public void pageLinkShowsThePage() throws Exception {
		StubServer.start();
		final CollectionActivity activity = (CollectionActivity) Start.launch();
		CollectionActivityTest.openFromCard(activity, "A PDF article", "pdf-article");
		View screen = activity.getWindow().getDecorView();
		// The page view takes the page's links with its first rendered bitmap.
		assertTrue(Start.runUntil(() -> !CollectionActivityTest.views(screen, PdfAssetView.class).isEmpty()
				&& CollectionActivityTest.views(screen, PdfAssetView.class).get(0).getLifecycleDelegate().getReadyState() == IContentLifecycle.ReadyState.FULL
				&& pageShown(screen, 0) > pageShown(screen, 1)));
		// The middle of the link's box, 72,252 to 372,292 of the 612 x 792 point page.
		CollectionActivityTest.tap(activity, CollectionActivityTest.views(screen, PdfAssetView.class).get(0), 222f / 612, 272f / 792);
		// Page 2 showing more height than page 1 means the article has scrolled to it.
		assertTrue(Start.runUntil(() -> pageShown(screen, 1) > pageShown(screen, 0)));
	}

	/** How much of the PDF article's page (0-based) shows on the screen, in pixels of height. */
	private static int pageShown(View screen, int page) {
		// The CrossfadeViews are taken in tree order as the pages, one each.
		List<CrossfadeView> pages = CollectionActivityTest.views(screen, CrossfadeView.class);
		Rect shown = new Rect();
		// The result is 0 when there is no view for that page yet, or when getGlobalVisibleRect
		// returns false because none of it is on screen.
		return pages.size() > page && pages.get(page).getGlobalVisibleRect(shown) ? shown.height() : 0;
	}
}
