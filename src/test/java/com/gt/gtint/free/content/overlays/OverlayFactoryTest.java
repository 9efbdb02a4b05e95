/*
 * Drives each kind of overlay through OverlayFactory inside the launched app and checks what a
 * user would see or set off: started activities, values in an in-memory overlay data store, drawn
 * pixels, play states and scroll amounts. openArticle must run before create, png or tap, because
 * it sets the activity, collection context, content context and factory that they read. create
 * makes the overlay at fixed 200 by 100 bounds, brings it in view and into focus, and adds it to
 * the activity's window so that taps reach it. Most checks wait through Start.runUntil rather than
 * asserting at once.
 */
package com.gt.gtint.free.content.overlays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.gt.gtint.free.InAppBrowserActivity;
import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.R;
import com.gt.gtint.free.Start;
import com.gt.gtint.free.articlemodel.AudioOverlay;
import com.gt.gtint.free.articlemodel.ButtonOverlay;
import com.gt.gtint.free.articlemodel.Dimension;
import com.gt.gtint.free.articlemodel.HyperlinkOverlay;
import com.gt.gtint.free.articlemodel.ImageOverlay;
import com.gt.gtint.free.articlemodel.ImagePanOverlay;
import com.gt.gtint.free.articlemodel.ImageSequenceOverlay;
import com.gt.gtint.free.articlemodel.MultiStateOverlay;
import com.gt.gtint.free.articlemodel.OnEventOverlayBinding;
import com.gt.gtint.free.articlemodel.OpenLinkAction;
import com.gt.gtint.free.articlemodel.OverlayAction;
import com.gt.gtint.free.articlemodel.OverlayActionGroup;
import com.gt.gtint.free.articlemodel.RasterAsset;
import com.gt.gtint.free.articlemodel.ScrollableFrameOverlay;
import com.gt.gtint.free.articlemodel.VideoOverlay;
import com.gt.gtint.free.collectionview.CollectionActivity;
import com.gt.gtint.free.collectionview.CollectionActivityTest;
import com.gt.gtint.free.collectionview.CollectionContext;
import com.gt.gtint.free.collectionview.DynamicContentContext;
import com.gt.gtint.free.collectionview.gesture.HasOnGestureListener;
import com.gt.gtint.free.collectionview.gesture.OnGestureListener;
import com.gt.gtint.free.content.IPlayableContent;
import com.gt.gtint.free.content.MediaPlaybackManager;
import com.gt.gtint.free.content.delegates.IPlayable;
import com.gt.gtint.free.content.overlays.binding.OverlayActionTasks;
import com.gt.gtint.free.model.DynamicContent;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.webview.DpsSystemWebView;
import com.gt.gtint.free.webview.IDpsWebViewSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import stubs.StubServer;

/** The overlays of an article, made by OverlayFactory in the running app, respond as their kind does. */
@RunWith(RobolectricTestRunner.class)
public class OverlayFactoryTest {
	private Activity _activity;
	private CollectionContext _context;
	private DynamicContentContext _contentContext;
	private OverlayFactory _factory;
	private final Map<String, Object> _data = new HashMap<>();
	/**
	 * The store handed to the factory for overlay state. It is backed by _data, so a test reads an
	 * overlay's state by its id, such as the slideshow's state index under "slides".
	 */
	private final IOverlayDataStore _store = new IOverlayDataStore() {
		@Override
		public Object getOverlayData(String overlayId) {
			return _data.get(overlayId);
		}

		@Override
		public void setOverlayData(String overlayId, Object data) {
			_data.put(overlayId, data);
		}
	};

	private void openArticle() throws Exception {
		// The stub server starts before the app launches, ahead of the article being opened from
		// its card.
		StubServer.start();
		final CollectionActivity activity = (CollectionActivity) Start.launch();
		_activity = activity;
		// Opens the card titled "A free HTML article". Its element in focus then supplies the
		// content context, whose content root is where png writes its files.
		CollectionActivityTest.openFromCard(activity, "A free HTML article", "free-html");
		_context = activity.getFocusCollectionFragment().getCollectionContext();
		CollectionElement element = _context.getCollectionElementInFocus();
		_contentContext = new DynamicContentContext(element, (DynamicContent) element.getContentElement(), new ArrayList<>());
		_factory = MainApplication.getApplication().getApplicationGraph().get(OverlayFactory.class);
	}

	/** The overlay at its 200 x 100 bounds, in the window over the article at 60, 200. */
	private IOverlayView create(com.gt.gtint.free.articlemodel.Overlay overlay) throws Exception {
		// Overwrites any bounds the caller set, so every overlay made here is 200 by 100 at scale
		// 1f. This includes the scrollable frame, whose child keeps its own 300-high bounds.
		overlay.bounds = new Rect(0, 0, 200, 100);
		IOverlayView view = _factory.contentForOverlay(_context, _contentContext, overlay, 1f, _store);
		// Moves the overlay into view and then into focus before it is attached, the states the
		// taps and plays in these tests start from.
		view.getLifecycleDelegate().onInView();
		view.getLifecycleDelegate().onFocus();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(200, 100);
		// The margins place the view at 60, 200 within the activity's content area rather than at
		// its top-left corner.
		params.leftMargin = 60;
		params.topMargin = 200;
		_activity.addContentView(view.getView(), params);
		// Waits for a layout pass, because tapping and drawing both need the view's size and
		// position.
		assertTrue(Start.runUntil(() -> view.getView().isLaidOut()));
		return view;
	}

	private void tap(IOverlayView view) {
		CollectionActivityTest.tap(_activity, view.getView());
	}

	/** A PNG in the article's content root, one colour on the left half and another on the right. */
	private RasterAsset png(String name, int width, int left, int right) throws Exception {
		// The whole bitmap is first filled with the left colour. Clipping to the right half then
		// repaints only that half, so with a width of 200 columns 0 to 99 are left and 100 to 199
		// are right, and with a width of 400 the split is at 200.
		Bitmap bitmap = Bitmap.createBitmap(width, 100, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(left);
		Canvas canvas = new Canvas(bitmap);
		canvas.clipRect(width / 2, 0, width, 100);
		canvas.drawColor(right);
		// The file is written under the opened article's content root and referenced by its file
		// uri.
		File file = new File(((DynamicContent) _contentContext.getDynamicContent()).getRoot(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless and ignores the quality value, so the colours read back by pixel
			// match exactly.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The declared size matches the bitmap; the height is always 100.
		return new RasterAsset(Uri.fromFile(file), name, new Dimension(width, 100));
	}

	/** The shown alert dialog with the given title (the app may show others at start). */
	private static AlertDialog confirmation(String title) {
		// Dismissed dialogs and other alerts are skipped. The first shown alert whose title
		// matches is returned, and null is returned when none does, which is what runUntil polls
		// on.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && dialog.isShowing() && title.contentEquals(shadowOf((AlertDialog) dialog).getTitle())) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	/** Lays the overlay out at its 200 x 100 bounds and draws it; the colour at x, 50. */
	private static int pixel(IOverlayView view, int x) {
		View v = view.getView();
		// The view is laid out at exactly 200 by 100 at its current left and top, so the pixels
		// drawn do not depend on the window's own layout. x must lie between 0 and 199.
		v.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		v.layout(v.getLeft(), v.getTop(), v.getLeft() + 200, v.getTop() + 100);
		Bitmap drawn = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		// The view is drawn into a fresh bitmap, so only the overlay's own drawing is sampled, not
		// anything behind it in the window.
		v.draw(new Canvas(drawn));
		return drawn.getPixel(x, 50);
	}

	@Test
	public void hyperlinkOpensItsLinkAndSlideshowChangesState() throws Exception {
		openArticle();
		HyperlinkOverlay link = new HyperlinkOverlay("link");
		link.uri = Uri.parse("http://127.0.0.1:8089/promo.html");
		// Because openInApplication is set, the tap is expected to start the in-app browser
		// activity rather than an outside one.
		link.openInApplication = true;
		tap(create(link));
		assertTrue(Start.runUntil(() -> shadowOf(_activity).peekNextStartedActivity() != null));
		Intent browser = shadowOf(_activity).getNextStartedActivity();
		assertEquals(InAppBrowserActivity.class.getName(), browser.getComponent().getClassName());

		// The slideshow has two states. One tap moves it from index 0 to index 1, and that index
		// is stored in _data under its id.
		MultiStateOverlay slideshow = new MultiStateOverlay("slides");
		slideshow.states.put("one", new MultiStateOverlay.State("one"));
		slideshow.states.put("two", new MultiStateOverlay.State("two"));
		tap(create(slideshow));
		assertTrue(Start.runUntil(() -> Integer.valueOf(1).equals(_data.get("slides"))));
	}

	@Test
	public void buttonShowsItsImageAndItsClickSequenceSetsAStateThenOpensTheLinkAfterConfirmation() throws Exception {
		openArticle();
		MultiStateOverlay slideshow = new MultiStateOverlay("slides");
		slideshow.states.put("one", new MultiStateOverlay.State("one"));
		slideshow.states.put("two", new MultiStateOverlay.State("two"));
		create(slideshow);
		// Registers an activity that the package manager resolves for ACTION_VIEW of this uri, so
		// the outside link has somewhere to open.
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "com.example.browser.Main";
		Uri uri = Uri.parse("http://127.0.0.1:8089/promo.html");
		shadowOf(_activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, uri), browser);

		ButtonOverlay button = new ButtonOverlay("button");
		button.normalAsset = png("up.png", 200, Color.RED, Color.RED);
		// The click runs the group in order: first go to state "two" on the overlay with id
		// "slides", then open the link.
		OverlayAction goToTwo = new OverlayAction();
		goToTwo.target = "slides";
		goToTwo.type = MultiStateOverlayView.ACTION_GO_TO_STATE;
		goToTwo.parameters.put(MultiStateOverlayView.PROPERTY_STATE, "two");
		OverlayActionGroup sequence = new OverlayActionGroup();
		sequence.actions.add(goToTwo);
		sequence.actions.add(new OpenLinkAction(uri, true, false));
		OnEventOverlayBinding click = new OnEventOverlayBinding(OnEventOverlayBinding.Type.CLICK);
		click.action = sequence;
		button.bindings.add(click);
		IOverlayView view = create(button);
		// The button's image is red across its whole width, so sampling at the middle column is
		// enough.
		assertTrue(Start.runUntil(() -> pixel(view, 100) == Color.RED));
		tap(view);
		// State "two" is the second one put in, so the index stored is 1.
		assertTrue(Start.runUntil(() -> Integer.valueOf(1).equals(_data.get("slides"))));
		// An outside link asks first; yes opens it in the device's browser.
		String title = _activity.getString(R.string.openExternalLinkDialogTitle);
		assertTrue(Start.runUntil(() -> confirmation(title) != null));
		// Nothing is started until the user confirms.
		assertEquals(null, shadowOf(_activity).peekNextStartedActivity());
		confirmation(title).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Start.runUntil(() -> shadowOf(_activity).peekNextStartedActivity() != null));
		Intent opened = shadowOf(_activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(uri, opened.getData());
	}

	/** An open-link action without a uri is logged, not a crash on the UI thread. */
	@Test
	public void openLinkWithoutUriDoesNotCrash() throws Exception {
		openArticle();
		// Runs the task directly with a null uri. Idling the main looper then runs anything it
		// posted, and the test passes only if nothing throws.
		OverlayActionTasks.createTaskForAction(_context, new OpenLinkAction(null, false, true), null, "link", OnEventOverlayBinding.Type.CLICK).run();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void imageShowsItsImage() throws Exception {
		openArticle();
		ImageOverlay image = new ImageOverlay("image");
		image.asset = png("image.png", 200, Color.RED, Color.BLUE);
		IOverlayView view = create(image);
		// Red fills columns 0 to 99 and blue fills 100 to 199, so x 10 must be red and x 190 must
		// be blue.
		assertTrue(Start.runUntil(() -> pixel(view, 10) == Color.RED && pixel(view, 190) == Color.BLUE));
	}

	@Test
	public void audioPlaysAndPausesOnTapAndPausesWhenOutputBecomesNoisy() throws Exception {
		openArticle();
		AudioOverlay audio = new AudioOverlay("audio");
		audio.source = "sound.mp3";
		String path = new File(((DynamicContent) _contentContext.getDynamicContent()).getRoot(), "sound.mp3").getAbsolutePath();
		// Registers this path with the shadowed MediaPlayer as a 1000 ms source with no
		// preparation delay, so the audio overlay can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
		IOverlayView view = create(audio);
		IPlayable playable = ((AudioOverlayView) view).getPlayDelegate();
		// Each tap toggles playback: playing, then paused, then playing again.
		tap(view);
		assertTrue(Start.runUntil(() -> playable.getPlayState() == IPlayable.PlayState.PLAYING));
		tap(view);
		assertTrue(Start.runUntil(() -> playable.getPlayState() == IPlayable.PlayState.PAUSED));
		tap(view);
		assertTrue(Start.runUntil(() -> playable.getPlayState() == IPlayable.PlayState.PLAYING));
		// ACTION_AUDIO_BECOMING_NOISY is the broadcast sent when audio output is about to move to
		// the speaker. Playing audio must pause on it.
		_activity.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		assertTrue(Start.runUntil(() -> playable.getPlayState() == IPlayable.PlayState.PAUSED));
	}

	/** The article's video overlay, made for movie.mp4. */
	private IOverlayView createVideo() throws Exception {
		openArticle();
		VideoOverlay video = new VideoOverlay("video");
		video.source = "movie.mp4";
		return create(video);
	}

	/** Taps the video, which asks its player for movie.mp4; once the player is prepared the video plays. */
	private void tapAndPlay(IOverlayView view) throws Exception {
		IPlayable playable = ((IPlayableContent) view).getPlayDelegate();
		// The VideoView is taken to be the first child of the overlay's view group.
		VideoView videoView = (VideoView) ((ViewGroup) view.getView()).getChildAt(0);
		tap(view);
		// The tap hands the video its uri. The test waits for that, then checks that the uri ends
		// with the source's file name.
		assertTrue(Start.runUntil(() -> shadowOf(videoView).getVideoURIString() != null));
		assertTrue(shadowOf(videoView).getVideoURIString().endsWith("/movie.mp4"));
		// Fires the prepared callback by hand; only after it is PLAYING expected.
		shadowOf(videoView).getOnPreparedListener().onPrepared(null);
		assertTrue(Start.runUntil(() -> playable.getPlayState() == IPlayable.PlayState.PLAYING));
	}

	@Test
	public void videoPreparesPlaysAndPausesOnTap() throws Exception {
		IOverlayView view = createVideo();
		IPlayable playable = ((IPlayableContent) view).getPlayDelegate();
		tapAndPlay(view);
		// The playing video is the media manager's focus content.
		assertEquals(view, MainApplication.getApplication().getApplicationGraph().get(MediaPlaybackManager.class).getFocusContent());
		tap(view);
		assertTrue(Start.runUntil(() -> playable.getPlayState() == IPlayable.PlayState.PAUSED));
	}

	/** A focus change with no screen, then the video again on its screen: the screen's stop still pauses it. */
	@Test
	public void videoPausesWhenItsScreenStopsAfterAFocusWithoutScreen() throws Exception {
		IOverlayView view = createVideo();
		IPlayable playable = ((IPlayableContent) view).getPlayDelegate();
		tapAndPlay(view);
		// Clearing the media manager's focus content, with no screen given, must pause the video.
		MainApplication.getApplication().getApplicationGraph().get(MediaPlaybackManager.class).setFocusContent(null, null);
		assertTrue(Start.runUntil(() -> playable.getPlayState() == IPlayable.PlayState.PAUSED));
		// Playing again makes the video the focus content once more, this time with its screen, so
		// stopping the focused fragment must pause it.
		tapAndPlay(view);
		((CollectionActivity) _activity).getFocusCollectionFragment().onStop();
		assertTrue(Start.runUntil(() -> playable.getPlayState() == IPlayable.PlayState.PAUSED));
	}

	@Test
	public void scrollableFrameScrollsOnlyWithinItsContent() throws Exception {
		openArticle();
		ScrollableFrameOverlay frame = new ScrollableFrameOverlay("frame");
		HyperlinkOverlay tall = new HyperlinkOverlay("tall");
		tall.bounds = new Rect(0, 0, 200, 300);
		frame.children.add(tall);
		IOverlayView view = create(frame);
		// The test measures and lays out at 0, 0 directly, so the scroll sizes are known without
		// waiting for the window.
		view.getView().measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		view.getView().layout(0, 0, 200, 100);
		OnGestureListener listener = ((HasOnGestureListener) view).getOnGestureListener();
		// 300 high in a 100 high frame: 200 to scroll down, none sideways or up.
		assertEquals(new OnGestureListener.Vector2D(0, 0), listener.canScroll(new OnGestureListener.Vector2D(30, -10)).consumed);
		// Asks for 250 down, but only 200 fit: the child's 300 less the frame's 100. The frame
		// reports 200 and its first child is scrolled by 200.
		OnGestureListener.Vector2D scrolled = listener.doScroll(new OnGestureListener.Vector2D(0, 250), null, null);
		assertEquals(200, scrolled.y);
		assertEquals(200, ((ViewGroup) view.getView()).getChildAt(0).getScrollY());
	}

	/** The PDF article's web overlay (overlays.xml, auto start) shows at its bounds and loads its page when the article opens. */
	@Test
	public void webOverlayShowsAndLoadsItsPage() throws Exception {
		// Opens the PDF article instead of the HTML one, because its web overlay comes from the
		// article itself rather than from create.
		StubServer.start();
		CollectionActivity activity = (CollectionActivity) Start.launch();
		CollectionActivityTest.openFromCard(activity, "A PDF article", "pdf-article");
		assertTrue(Start.runUntil(() -> {
			// The first overlay-type web view found decides the result. It must be visible,
			// measured larger than zero in both directions, and have last loaded the promo page;
			// web views of other types are passed over.
			for (DpsSystemWebView web : CollectionActivityTest.views(activity.getWindow().getDecorView(), DpsSystemWebView.class)) {
				if (web.getWebViewType() == IDpsWebViewSetting.WebViewType.OVERLAY) {
					return web.getVisibility() == View.VISIBLE && web.getMeasuredWidth() > 0 && web.getMeasuredHeight() > 0
							&& "http://127.0.0.1:8089/promo.html".equals(shadowOf((WebView) web).getLastLoadedUrl());
				}
			}
			return false;
		}));
	}

	@Test
	public void imageSequenceShowsItsFirstFrameAndStepsOnTapAndDrag() throws Exception {
		openArticle();
		// Three uniform frames: red, green and blue. Tapping steps forward from the first frame to
		// the second.
		ImageSequenceOverlay sequence = new ImageSequenceOverlay("sequence");
		sequence.assets.add(png("red.png", 200, Color.RED, Color.RED));
		sequence.assets.add(png("green.png", 200, Color.GREEN, Color.GREEN));
		sequence.assets.add(png("blue.png", 200, Color.BLUE, Color.BLUE));
		IOverlayView view = create(sequence);
		assertTrue(Start.runUntil(() -> pixel(view, 100) == Color.RED));
		tap(view);
		assertTrue(Start.runUntil(() -> pixel(view, 100) == Color.GREEN));
		// A third of the width is one frame: dragging two back from the second goes round to the last.
		OnGestureListener listener = ((HasOnGestureListener) view).getOnGestureListener();
		// With three frames across 200 px, one frame is about 66.7 px, so -140 moves two frames
		// back. From index 1 that goes past 0 to index 2, which is blue.
		listener.doScroll(new OnGestureListener.Vector2D(-140, 0), null, null);
		assertTrue(Start.runUntil(() -> pixel(view, 100) == Color.BLUE));
	}

	@Test
	public void imagePanShowsItsImageCentredAndPansUpToItsEdge() throws Exception {
		openArticle();
		ImagePanOverlay pan = new ImagePanOverlay("pan");
		// The 400-wide image is red in columns 0 to 199 and blue in 200 to 399. Centred in a
		// 200-wide view, it starts showing columns 100 to 299.
		pan.asset = png("wide.png", 400, Color.RED, Color.BLUE);
		IOverlayView view = create(pan);
		// 400 x 100 in 200 x 100, centred: the view's left shows the red half, its right the blue.
		assertTrue(Start.runUntil(() -> pixel(view, 10) == Color.RED && pixel(view, 190) == Color.BLUE));
		OnGestureListener listener = ((HasOnGestureListener) view).getOnGestureListener();
		// The image is exactly as tall as the view, so a vertical scroll consumes nothing.
		assertEquals(new OnGestureListener.Vector2D(0, 0), listener.canScroll(new OnGestureListener.Vector2D(0, 30)).consumed);
		// Asks for 300 to the right, but only 100 remain before the right edge: the offset goes
		// from 100 to 200. The view then shows columns 200 to 399, which are all blue, so x 10 is
		// blue.
		assertEquals(new OnGestureListener.Vector2D(100, 0), listener.doScroll(new OnGestureListener.Vector2D(300, 0), null, null));
		assertEquals(Color.BLUE, pixel(view, 10));
	}
}
