/*
 * Robolectric tests of the collection screens. StubServer is started before every test, and after
 * each test the app's background thread pool is awaited until idle. Each test launches through
 * Start.launch, drives the UI with synthetic touches, menu clicks, intents and
 * navigation-controller calls, and polls with Start.runUntil until the expected view, focus or
 * started activity appears. Robolectric only records activities the app starts, so a test builds
 * the next activity itself from the recorded intent with Robolectric.buildActivity. The static
 * helpers (views, card, tap, focusName, awaitBackgroundWork and others) are visible to the other
 * test classes, which reuse them.
 */
package com.gt.gtint.free.collectionview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.gt.gtint.free.InAppBrowserActivity;
import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.R;
import com.gt.gtint.free.Start;
import com.gt.gtint.free.browseview.view.ImageCardView;
import com.gt.gtint.free.browseview.view.UpdatePill;
import com.gt.gtint.free.chrome.ChromeCustomization;
import com.gt.gtint.free.chrome.ChromeDrawerContainer;
import com.gt.gtint.free.chrome.ChromeViewType;
import com.gt.gtint.free.chrome.DrawerMenuItemView;
import com.gt.gtint.free.collectionview.view.ArticleView;
import com.gt.gtint.free.content.CrossfadeView;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import androidx.test.platform.app.InstrumentationRegistry;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import stubs.StubServer;

/** The collection screens' jobs, each run from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {

	@Before
	public void setUp() {
		// Running before every test, this makes sure each launch finds the server already
		// listening.
		StubServer.start();
	}

	@After
	public void tearDown() throws Exception {
		awaitBackgroundWork();
	}

	/** The next test's app shares the process (and static locks): this app's background work is let finish first. */
	public static void awaitBackgroundWork() throws Exception {
		// The pool is read by reflection from BackgroundExecutor's private _instance field;
		// renaming that field makes getDeclaredField throw NoSuchFieldException at run time.
		java.lang.reflect.Field pool = BackgroundExecutor.class.getDeclaredField("_instance");
		pool.setAccessible(true);
		// The instance comes from the application graph, and the cast assumes the field holds a
		// ThreadPoolExecutor.
		final ThreadPoolExecutor executor = (ThreadPoolExecutor) pool.get(MainApplication.getApplication().getApplicationGraph().get(BackgroundExecutor.class));
		// getActiveCount counts only tasks running now, so tasks still queued are not waited for;
		// the result of runUntil is ignored, so a timeout here does not fail tearDown.
		Start.runUntil(() -> executor.getActiveCount() == 0);
	}

	/** J1: splash, then the theme from assets and the top-level collection's cards with titles and thumbnails. */
	@Test
	public void startUpShowsTheTopLevelBrowsePage() throws Exception {
		Activity activity = Start.launch();
		ChromeCustomization chrome = MainApplication.getApplication().getApplicationGraph().get(ChromeCustomization.class);
		// The colour is compared as a boxed Integer, so a null primaryColor fails the assertion
		// instead of throwing.
		assertEquals(Integer.valueOf(0xFF1565C0), chrome.getStyleDescriptorFor(ChromeViewType.APP_STYLE).primaryColor);
		List<String> texts = Start.visibleTexts(activity.getWindow().getDecorView());
		// The visible texts are the failure message, so a failing run shows what was on screen.
		assertTrue(texts.toString(), texts.contains("A free HTML article") && texts.contains("A PDF article"));
		List<ImageCardView> cards = views(activity.getWindow().getDecorView(), ImageCardView.class);
		assertTrue(cards.size() >= 4);
		// The first card, in depth-first order, must already have a thumbnail drawable set.
		assertNotNull(views(cards.get(0), ImageView.class).get(0).getDrawable());
		// No ArticleView exists yet: the launch leaves the browse page showing, not an article.
		assertTrue(views(activity.getWindow().getDecorView(), ArticleView.class).isEmpty());
	}

	/**
	 * J2 and J3: a card tap opens its article in the collection's pages; a swipe goes to the next article. That is the
	 * PDF article, whose page renders (a white page, over its blue thumbnail) even though the HTML article it was swiped
	 * from never reported being loaded.
	 */
	@Test
	public void cardTapOpensTheArticleAndSwipePages() throws Exception {
		final CollectionActivity activity = (CollectionActivity) Start.launch();
		openFromCard(activity, "A free HTML article", "free-html");
		Start.settle(activity);
		// Opening from a card is expected to leave exactly one back-stack entry.
		assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

		swipeLeft(activity);
		assertTrue(Start.runUntil(() -> "pdf-article".equals(focusName(activity))));
		assertTrue(Start.runUntil(() -> {
			List<CrossfadeView> tiles = views(activity.getWindow().getDecorView(), CrossfadeView.class);
			// A width of 0 means the tile is not laid out yet; Bitmap.createBitmap would throw on
			// a zero size, so the poll just returns false and tries again.
			if (tiles.isEmpty() || tiles.get(0).getWidth() == 0) {
				return false;
			}
			Bitmap shown = Bitmap.createBitmap(tiles.get(0).getWidth(), tiles.get(0).getHeight(), Bitmap.Config.ARGB_8888);
			tiles.get(0).draw(new Canvas(shown));
			// Only the centre pixel is checked: white there means the rendered page now covers its
			// thumbnail.
			return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) == Color.WHITE;
		}));
	}

	/** J2: a nested collection's card opens its browse page; its further elements load on scroll. */
	@Test
	public void cardTapOpensTheNestedCollection() throws Exception {
		final CollectionActivity activity = (CollectionActivity) Start.launch();
		openFromCard(activity, "More articles", "more");
		// The nested collection's focus name is "more"; the wait is for its second article's card,
		// not just its first.
		assertTrue(Start.runUntil(() -> card(activity, "More: second article") != null));
	}

	/** J5: goto:// opens a collection in a new task, navto:// an article, http:// the in-app browser. */
	@Test
	public void linksNavigate() throws Exception {
		final CollectionActivity activity = (CollectionActivity) Start.launch();
		activity.getFocusCollectionFragment().getCollectionContext().getNavigationController()
				.handleGoToUri(Uri.parse("goto://collection/more"));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		// Robolectric only recorded the intent, so the new CollectionActivity is built and set up
		// here from it.
		final CollectionActivity more = Robolectric.buildActivity(CollectionActivity.class, next).setup().get();
		assertTrue(Start.runUntil(() -> card(more, "More: first article") != null));

		activity.getFocusCollectionFragment().getCollectionContext().getNavigationController()
				.handleNavToUri(Uri.parse("navto://article/pdf-article"));
		assertTrue(Start.runUntil(() -> "pdf-article".equals(focusName(activity))));

		more.getFocusCollectionFragment().getCollectionContext().getNavigationController()
				.handleUri(null, Uri.parse(StubServer.BASE_URL + "/promo.html"), true);
		Intent browser = shadowOf(more).getNextStartedActivity();
		assertEquals(InAppBrowserActivity.class.getName(), browser.getComponent().getClassName());
		Activity page = Robolectric.buildActivity(InAppBrowserActivity.class, browser).setup().get();
		// settle lets the browser activity load before its WebView is read.
		Start.settle(page);
		WebView web = views(page.getWindow().getDecorView(), WebView.class).get(0);
		assertEquals(StubServer.BASE_URL + "/promo.html", shadowOf(web).getLastLoadedUrl());

		// "Up" from a collection opened on its own goes to the drawer collection's first element.
		tap(more, navigationButton(more));
		// The Up tap starts yet another CollectionActivity, built from its recorded intent, whose
		// focus must reach free-html.
		final CollectionActivity first = Robolectric.buildActivity(CollectionActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
		assertTrue(Start.runUntil(() -> "free-html".equals(focusName(first))));
	}

	/**
	 * J6: the toolbar's drawer button opens the drawer, which lists the top-level entries, sign-in and settings; a tap
	 * opens the entry. On a collection nested in it the button is "up", which goes back.
	 */
	@Test
	public void drawerNavigates() throws Exception {
		final CollectionActivity activity = (CollectionActivity) Start.launch();
		tap(activity, navigationButton(activity));
		// drawerOpen has to run the slide and a draw first; checking straight after the tap would
		// still see it closed.
		assertTrue(drawerOpen(activity));
		final View drawer = views(activity.getWindow().getDecorView(), ChromeDrawerContainer.class).get(0);
		// The drawer's entries can appear later than the drawer itself, so "More articles" is
		// waited for before the full list is read.
		assertTrue(Start.runUntil(() -> drawerItems(drawer).contains("More articles")));
		List<String> items = drawerItems(drawer);
		assertTrue(items.toString(), items.contains("Sign In") && items.contains("Settings"));

		// Every item with that text is clicked, so a duplicate entry would be clicked twice.
		for (DrawerMenuItemView item : views(drawer, DrawerMenuItemView.class)) {
			if (item.getText().toString().equals("More articles")) {
				item.performClick();
			}
		}
		// Half a second of the main looper's scheduled work runs before the started activity is
		// looked for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// peekNextStartedActivity leaves the intent in place, so getNextStartedActivity on the
		// next line still gets it.
		assertTrue(Start.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
		final CollectionActivity top = Robolectric.buildActivity(CollectionActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		assertTrue(Start.runUntil(() -> "more".equals(focusName(top))));
		openFromCard(top, "More: first article", "more-one");
		// Inside an article of the nested collection the navigation button reads "Navigate up";
		// once Up has emptied the back stack it is "Open menu" again.
		assertEquals("Navigate up", ((Toolbar) top.findViewById(R.id.toolbar)).getNavigationContentDescription());
		tap(top, navigationButton(top));
		assertTrue(Start.runUntil(() -> "more".equals(focusName(top))));
		assertEquals(0, top.getSupportFragmentManager().getBackStackEntryCount());
		assertEquals("Open menu", ((Toolbar) top.findViewById(R.id.toolbar)).getNavigationContentDescription());
	}

	static View navigationButton(Activity activity) {
		// The first ImageButton under the toolbar, in depth-first order, is taken as its
		// navigation button; get(0) throws if the toolbar has none.
		return views(activity.findViewById(R.id.toolbar), ImageButton.class).get(0);
	}

	/** Lets the drawer's slide run to its end (the layout moves it as it draws) and tells whether it is open. */
	static boolean drawerOpen(Activity activity) {
		// A second of idle time lets the drawer's slide animation run to its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View decor = activity.getWindow().getDecorView();
		// Drawing the decor view into a throwaway bitmap lets the layout move the drawer as it
		// draws; the decor must already have a nonzero size, or createBitmap throws.
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		// Work posted during the draw is run before the drawer's state is read.
		shadowOf(Looper.getMainLooper()).idle();
		return views(decor, DrawerLayout.class).get(0).isDrawerOpen(Gravity.LEFT);
	}

	/**
	 * J20: the web-link banner card opens its page in the in-app browser; the dynamic banner's HTML card loads its
	 * index.html and, once the page has finished, shows its web view at the card's HTML area.
	 */
	@Test
	public void bannerCards() throws Exception {
		final CollectionActivity activity = (CollectionActivity) Start.launch();
		android.support.v7.widget.RecyclerView browse = views(activity.getWindow().getDecorView(), com.gt.gtint.free.browseview.view.BrowseView.class).get(0);
		// Scrolling 2000 pixels down brings the banner cards into the recycler's range, so their
		// views get created and bound.
		browse.scrollBy(0, 2000);
		Start.settle(activity);
		assertTrue(Start.runUntil(() -> !views(activity.getWindow().getDecorView(), com.gt.gtint.free.browseview.view.HtmlCardView.class).isEmpty()));
		final View card = views(activity.getWindow().getDecorView(), com.gt.gtint.free.browseview.view.HtmlCardView.class).get(0);
		// The wait needs both a WebView inside the card and a URL recorded by its shadow, because
		// the card adds and loads its web view later than the card itself shows.
		assertTrue(Start.runUntil(() -> !views(card, WebView.class).isEmpty() && shadowOf(views(card, WebView.class).get(0)).getLastLoadedUrl() != null));
		final WebView web = views(card, WebView.class).get(0);
		String url = shadowOf(web).getLastLoadedUrl();
		// The URL is the failure message; the card must load a local file ending in /index.html.
		assertTrue(url, url.startsWith("file:///") && url.endsWith("/index.html"));
		// The page finishes loading, as the system web view tells it.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		// After onPageFinished the web view must become visible and be measured to a nonzero size.
		assertTrue(Start.runUntil(() -> web.getVisibility() == View.VISIBLE && web.getMeasuredWidth() > 0 && web.getMeasuredHeight() > 0));
		tapCard(activity, "Visit our web page");
		Intent browser = shadowOf(activity).getNextStartedActivity();
		// The web-link card passes its page to the browser in the "url" extra, not as the intent's
		// data.
		assertEquals(StubServer.BASE_URL + "/promo.html", browser.getStringExtra("url"));
	}

	/**
	 * J7: a search shows the results collection (the stand-in's look-up) and records its results view with their count;
	 * a result card opens the article.
	 */
	@Test
	public void searchShowsResultsAndOpensOne() throws Exception {
		final CollectionActivity activity = (CollectionActivity) Start.launch();
		search(activity, "pdf");
		// The results must include the PDF article and leave out the free HTML article, so the
		// screen is the results page and not the start page.
		assertTrue(Start.runUntil(() -> card(activity, "A PDF article") != null && card(activity, "A free HTML article") == null));
		// All three fields must appear in a single analytics hit, not spread over several.
		assertTrue(Start.runUntil(() -> tracked("dps.state=SearchResultsView", "dps.search.term=pdf", "dps.search.resultCount=1")));
		openFromCard(activity, "A PDF article", "pdf-article");
	}

	/**
	 * J7: a search without results shows "No results found." under the app's title; a search from there shows its
	 * results, and Back from them shows the no-results page under the app's title again.
	 */
	@Test
	public void searchAgainFromNoResults() throws Exception {
		final CollectionActivity activity = (CollectionActivity) Start.launch();
		search(activity, "pdf");
		assertTrue(Start.runUntil(() -> card(activity, "A PDF article") != null));
		search(activity, "no such words");
		// After the empty search the no-results text shows, and the action bar's title is the
		// app's label, not the search term.
		assertTrue(Start.runUntil(() -> Start.visibleTexts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.no_results_found))));
		assertEquals(activity.getApplicationInfo().loadLabel(activity.getPackageManager()), activity.getSupportActionBar().getTitle());

		search(activity, "free");
		assertTrue(Start.runUntil(() -> card(activity, "A free HTML article") != null && card(activity, "A PDF article") == null));
		// Back to the no-results page: the app's title again, not the term of the page that covered it.
		activity.onBackPressed();
		assertTrue(Start.runUntil(() -> Start.visibleTexts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.no_results_found))
				&& activity.getApplicationInfo().loadLabel(activity.getPackageManager()).equals(activity.getSupportActionBar().getTitle())));
	}

	static void search(CollectionActivity activity, String term) {
		// The search intent is delivered through onNewIntent, the way a further search reaches an
		// activity that is already running; SearchManager.QUERY carries the term.
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity,
				new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, term));
	}

	/** Whether the analytics library got a hit holding all these data. */
	static boolean tracked(String... data) {
		// Only log entries under the tag "ADBMobile" are looked at.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ADBMobile")) {
			// A single message must start with "Analytics hit: " and contain every given datum;
			// called with no data, any hit matches, since allMatch on an empty stream is true.
			if (item.msg.startsWith("Analytics hit: ") && java.util.Arrays.stream(data).allMatch(item.msg::contains)) {
				return true;
			}
		}
		return false;
	}

	/** J8: share builds a chooser whose share texts name the article in focus. */
	@Test
	public void shareBuildsTheChooserForTheArticleInFocus() throws Exception {
		final CollectionActivity activity = (CollectionActivity) Start.launch();
		// Registering a ResolveInfo for ACTION_SEND with type text/plain makes the package manager
		// report a handler for plain-text sends before share is pressed.
		ResolveInfo target = new ResolveInfo();
		target.activityInfo = new ActivityInfo();
		target.activityInfo.packageName = "com.example.mail";
		target.activityInfo.name = "com.example.mail.Send";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), target);
		openFromCard(activity, "A free HTML article", "free-html");

		shadowOf(activity).clickMenuItem(R.id.social_share_button);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the share intent in EXTRA_INTENT; its text must begin with the
		// article's title followed by a space.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).startsWith("A free HTML article "));
	}

	/** J9: refresh finds the newer version the stand-in publishes; the update pill applies it. */
	@Test
	public void refreshOffersTheUpdateAndThePillAppliesIt() throws Exception {
		final CollectionActivity activity = (CollectionActivity) Start.launch();
		try {
			// publishUpdate makes the server offer the named newer version; the finally block
			// resets it with null, so later tests see the original publication.
			StubServer.publishUpdate("top-v2");
			shadowOf(activity).clickMenuItem(R.id.refresh_button);
			// The refresh is expected to show the update pill, found as the first UpdatePill that
			// isShown.
			assertTrue(Start.runUntil(() -> shown(activity, UpdatePill.class) != null));
			shown(activity, UpdatePill.class).performClick();
			assertTrue(Start.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
			// Applying the update starts a new CollectionActivity, which is built here from the
			// recorded intent.
			final CollectionActivity updated = Robolectric.buildActivity(CollectionActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
			assertTrue(Start.runUntil(() -> card(updated, "A PDF article") != null
					&& Start.visibleTexts(updated.getWindow().getDecorView()).contains("Sample Publication, updated")));
		} finally {
			StubServer.publishUpdate(null);
		}
	}

	public static <T extends View> T shown(Activity activity, Class<T> type) {
		// isShown is true only when the view and all its ancestors are visible and attached, so
		// hidden pills are skipped; null means none is shown.
		for (T view : views(activity.getWindow().getDecorView(), type)) {
			if (view.isShown()) {
				return view;
			}
		}
		return null;
	}

	static List<String> drawerItems(View drawer) {
		List<String> items = new ArrayList<>();
		// Texts are collected in depth-first order, the order the drawer's items sit in the view
		// tree.
		for (DrawerMenuItemView item : views(drawer, DrawerMenuItemView.class)) {
			items.add(item.getText().toString());
		}
		return items;
	}

	public static String focusName(CollectionActivity activity) {
		CollectionFragment fragment = activity.getFocusCollectionFragment();
		CollectionContext context = fragment == null ? null : fragment.getCollectionContext();
		// null is returned while there is no focus fragment, no context or no element in focus, so
		// this can be polled while the screen is still building.
		if (context == null || context.getCollectionElementInFocus() == null) {
			return null;
		}
		return context.getCollectionElementInFocus().getContentElement().getName();
	}

	/** Taps the card of that title and runs the app until the element of that name (its article or collection) is in focus. */
	public static void openFromCard(CollectionActivity activity, String title, String name) throws Exception {
		// Both the tap and the wait assert, so a card that never shows or a focus that never
		// arrives fails the test here.
		tapCard(activity, title);
		assertTrue(Start.runUntil(() -> name.equals(focusName(activity))));
	}

	/** Runs the app until the card of that title shows (the start page may still be loading), then taps it. */
	public static void tapCard(Activity activity, String title) throws Exception {
		// The title is the failure message, so a card that never appears is named in the report.
		assertTrue(title, Start.runUntil(() -> card(activity, title) != null));
		// The card is looked up again and clicked through performClick, not through touch events.
		card(activity, title).performClick();
	}

	public static ImageCardView card(Activity activity, String title) {
		// Cards are matched by any visible text equal to the title; the first match in depth-first
		// order wins, and null means none.
		for (ImageCardView card : views(activity.getWindow().getDecorView(), ImageCardView.class)) {
			if (Start.visibleTexts(card).contains(title)) {
				return card;
			}
		}
		return null;
	}

	static void swipeLeft(Activity activity) {
		// The drag runs from (300, 200) in five 50-pixel steps, 10 ms apart, to x = 50, then lifts
		// at x = 40 after 60 ms: a 260-pixel fling to the left at fixed screen points.
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		for (int i = 1; i <= 5; i++) {
			activity.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 300 - i * 50, 200, 0));
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 40, 200, 0));
	}

	/** Taps the middle of the view: a down and an up sent to the activity, then the double-tap timeout runs out. */
	public static void tap(Activity activity, View view) {
		// The centre is 0.5 of the width and 0.5 of the height.
		tap(activity, view, 0.5f, 0.5f);
	}

	/** Taps the view at the given fractions of its width and height, as {@link #tap(Activity, View)}. */
	public static void tap(Activity activity, View view, float across, float down) {
		int[] at = new int[2];
		// The view's top-left on screen plus the given fractions of its size gives the point; a
		// 200 x 80 view at (0, 100) tapped at 0.5, 0.5 is touched at (100, 140).
		view.getLocationOnScreen(at);
		float x = at[0] + view.getWidth() * across, y = at[1] + view.getHeight() * down;
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// 50 ms of the main looper's time pass between down and up, the same 50 ms the up event's
		// time carries.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Idling for the double-tap timeout lets a gesture detector confirm the single tap before
		// the caller goes on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout()));
	}

	/**
	 * The search is depth-first and pre-order: the view itself first, then each child's subtree in
	 * child order. The list is never null and is empty when nothing matches.
	 */
	public static <T> List<T> views(View view, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}
}
