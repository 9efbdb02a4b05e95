/*
 * Turns article XML into an ArticleDescriptor of tiles, overlays, assets and bindings, through
 * static pull-parser helpers that subclasses call. Each read method starts on an element's start
 * tag and leaves the parser on that element's end tag: nextChild steps from child to child, and
 * skipTag or skipUnknown passes over children that are not taken, so the methods can be chained
 * without tracking depth. completeDescriptor works on the filled tile and overlay lists, so it has
 * to run after all tiles and top-level overlays are read. Missing or malformed required data
 * raises XmlPullParserException, while unknown elements and overlay types are logged and dropped.
 */
package com.gt.gtint.free.articlemodel.parser;

import android.graphics.Rect;
import android.net.Uri;

import com.gt.gtint.free.articlemodel.Asset;
import com.gt.gtint.free.articlemodel.AudioOverlay;
import com.gt.gtint.free.articlemodel.BaseOverlayAction;
import com.gt.gtint.free.articlemodel.ButtonOverlay;
import com.gt.gtint.free.articlemodel.Dimension;
import com.gt.gtint.free.articlemodel.HtmlAsset;
import com.gt.gtint.free.articlemodel.HyperlinkOverlay;
import com.gt.gtint.free.articlemodel.ImageOverlay;
import com.gt.gtint.free.articlemodel.ImagePanOverlay;
import com.gt.gtint.free.articlemodel.ImageSequenceOverlay;
import com.gt.gtint.free.articlemodel.LayoutType;
import com.gt.gtint.free.articlemodel.MatchOverlayBinding;
import com.gt.gtint.free.articlemodel.MultiStateOverlay;
import com.gt.gtint.free.articlemodel.OnEventOverlayBinding;
import com.gt.gtint.free.articlemodel.OpenLinkAction;
import com.gt.gtint.free.articlemodel.Overlay;
import com.gt.gtint.free.articlemodel.OverlayAction;
import com.gt.gtint.free.articlemodel.OverlayActionGroup;
import com.gt.gtint.free.articlemodel.PdfAsset;
import com.gt.gtint.free.articlemodel.RasterAsset;
import com.gt.gtint.free.articlemodel.ScrollableFrameOverlay;
import com.gt.gtint.free.articlemodel.SleepOverlayAction;
import com.gt.gtint.free.articlemodel.VideoOverlay;
import com.gt.gtint.free.articlemodel.WebviewOverlay;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.Tile;
import com.gt.gtint.free.model.vo.ArticleDescriptor;
import com.gt.gtint.free.utils.BaseXmlParser;
import com.gt.gtint.free.utils.Version;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The elements shared by the native article/overlays XML (ArticleXmlReader) and the legacy
 * Folio.xml (FolioXmlReader).
 *
 * Article attributes (on the root element; all optional):
 *   version="2.0.0"  width="1024" height="1536"  layoutPolicy="vertical|horizontal"
 *   smoothScrolling="true|false"  fitToScreen="true|false"  migrated="true|false"
 *   Without width/height the article size is the extent of its tiles.
 *
 * Tile (one per page, in page order; x, y, width, height required, in article coordinates):
 *   <tile x="0" y="0" width="1024" height="768">
 *     <content source="page1.pdf" page="0" width="612" height="792"/>
 *     <browseThumbnail source="page1_thumb.jpg" width="256" height="192"/>   (optional)
 *     <scrubberThumbnail source="page1_small.jpg" width="64" height="48"/>   (optional)
 *   </tile>
 *
 * Asset (any element with a source attribute: content, thumbnails, overlay images):
 *   source = path relative to the content root, the same string as the href of its manifest
 *   resource. The kind follows the extension: .pdf = PDF page (page = 0-based page index,
 *   default 0), .html/.htm = HTML page, anything else = image. width/height = the declared size
 *   (for a PDF the page size in points); without them the size of the enclosing tile or overlay.
 *
 * Overlay (x, y, width, height in article coordinates, also for the children of a multiState or
 * scrollableFrame overlay; each top-level overlay belongs to the tile its bounds overlap most):
 *   <overlay type="TYPE" id="o1" x="10" y="20" width="300" height="200" contentDescription="...">
 *   TYPE (see OverlayType) and its attributes/children:
 *   - image:           <asset .../> and optionally <thumbnail .../>
 *   - imagePan:        <asset .../>
 *   - imageSequence:   <asset .../> per frame, in order
 *   - hyperlink:       uri="http://...|navto://...|goto://..." requestNavigationConfirmation="false"
 *                      openInApplication="false"; optionally <upState source="..."/> <downState source="..."/>
 *   - button:          optionally <normalAsset .../> <downAsset .../> <selectedAsset .../>
 *   - multiState:      <state id="s1"> child <overlay>s </state> per state, in order
 *   - scrollableFrame: child <overlay>s
 *   - video:           source="movie.mp4" (relative to the content root, or a URL)
 *   - audio:           source="clip.mp3"; <play source="..."/> and <pause source="..."/> button images
 *   - webview:         uri="web/index.html" (relative to the content root, or a URL)
 *                      scaleContentToFit="false" useTransparentBackground="false"
 *                      userInteractionEnabled="true" autoStart="false" autoStartDelay="0" (ms)
 *   Any overlay may hold bindings; each holds one action (several run as a sequence):
 *     <onEvent type="click"> ACTION </onEvent>
 *     <match source="mso1" name="state" value="s2"> ACTION </match>  (no source = this overlay)
 *   ACTION is one of:
 *     <action target="mso1" type="goToState" state="s2"/>  (no target = this overlay; every other
 *                                                          attribute is a parameter)
 *     <openLink uri="..." requestConfirmation="false" openInApp="false"/>
 *     <sleep timeInMs="500" loopCount="1"/>
 *     <group type="sequence|parallel" loopCount="1"> ACTION... </group>  (loopCount -1 = forever)
 * Unknown elements are skipped.
 */
abstract class AbstractArticleXmlReader extends BaseXmlParser
{
	/**
	 * Reads the article attributes of the root element into the descriptor.
	 */
	protected static void readArticleAttributes(XmlPullParser parser, ArticleDescriptor descriptor) throws XmlPullParserException
	{
		// Without the attribute, formatVersion keeps whatever the descriptor already held.
		final String version = parser.getAttributeValue(null, "version");
		if (version != null)
		{
			descriptor.formatVersion = Version.fromString(version);
		}
		final String layoutPolicy = parser.getAttributeValue(null, "layoutPolicy");
		if (layoutPolicy != null)
		{
			try
			{
				descriptor.layoutPolicy = LayoutType.valueOf(layoutPolicy.toUpperCase(Locale.ENGLISH));
			}
			catch (IllegalArgumentException e)
			{
				// An unknown value stops parsing instead of falling back to a default layout.
				throw new XmlPullParserException("Unknown layoutPolicy " + layoutPolicy, parser, e);
			}
		}
		// The one-argument overload yields null for a missing attribute rather than a default; the
		// text counts as true only for "true" in any case, so "yes" or "1" read as false.
		descriptor.isSmoothscrolling = readBooleanAttribute(parser, "smoothScrolling");
		descriptor.isFitToScreen = readBooleanAttribute(parser, "fitToScreen");
		descriptor.isMigrated = readBooleanAttribute(parser, "migrated");
		final Integer width = readIntAttribute(parser, "width");
		final Integer height = readIntAttribute(parser, "height");
		// The size is set only when both values are present; otherwise completeDescriptor later
		// derives it from the tiles.
		if (width != null && height != null)
		{
			descriptor.dimensions = new Dimension(width, height);
		}
	}

	/**
	 * Reads a tile element; the parser is left on its end tag.
	 */
	protected static Tile readTile(XmlPullParser parser, int index, File root) throws XmlPullParserException, IOException
	{
		// Bounds are mandatory for a tile, unlike for an overlay, because they place the page in
		// the article.
		final Rect bounds = readBounds(parser);
		if (bounds == null)
		{
			throw new XmlPullParserException("A tile needs x, y, width and height", parser, null);
		}
		// Default size for child assets that declare no width and height; e.g. a 1024x768 tile
		// gives its undeclared content the size 1024x768.
		final Dimension boundsSize = new Dimension(bounds.width(), bounds.height());

		Asset content = null;
		Asset browseThumbnail = null;
		Asset scrubberThumbnail = null;
		// A repeated child element replaces the earlier asset, so only the last content,
		// browseThumbnail or scrubberThumbnail counts.
		while (nextChild(parser))
		{
			final String name = parser.getName();
			if ("content".equals(name))
			{
				content = readAsset(parser, root, boundsSize);
			}
			else if ("browseThumbnail".equals(name))
			{
				browseThumbnail = readAsset(parser, root, boundsSize);
			}
			else if ("scrubberThumbnail".equals(name))
			{
				scrubberThumbnail = readAsset(parser, root, boundsSize);
			}
			else
			{
				skipUnknown(parser);
			}
		}
		if (content == null)
		{
			throw new XmlPullParserException("Tile " + index + " has no content", parser, null);
		}
		// The third argument is the content's own size: the declared one, e.g. 612x792 points for
		// a PDF page, or the tile's bounds size when none was declared.
		return new Tile(index, content, content.size, bounds, browseThumbnail, scrubberThumbnail);
	}

	/**
	 * Reads the overlay children of the current element (e.g. overlays) into the list; the parser
	 * is left on the element's end tag.
	 */
	protected static void readOverlays(XmlPullParser parser, File root, List<Overlay> overlays) throws XmlPullParserException, IOException
	{
		while (nextChild(parser))
		{
			if ("overlay".equals(parser.getName()))
			{
				final Overlay overlay = readOverlay(parser, root);
				// readOverlay has already skipped an element of unknown type and returned null, so
				// only known overlays reach the list.
				if (overlay != null)
				{
					overlays.add(overlay);
				}
			}
			else
			{
				skipUnknown(parser);
			}
		}
	}

	/**
	 * Fills in what the root element left open (pages, article size) and hands each top-level
	 * overlay to the tile its bounds overlap most.
	 */
	protected static void completeDescriptor(ArticleDescriptor descriptor)
	{
		// The page count is simply the number of tiles, one tile per page.
		descriptor.pages = descriptor.tiles.size();

		// Runs only when the root gave no width and height and at least one tile exists; with no
		// tiles, dimensions stays null.
		if (descriptor.dimensions == null && !descriptor.tiles.isEmpty())
		{
			// The size is the furthest right and bottom edge measured from the origin, e.g. tiles
			// 0,0-1024,768 and 0,768-1024,1536 give 1024x1536.
			int right = 0;
			int bottom = 0;
			for (Tile tile : descriptor.tiles)
			{
				right = Math.max(right, tile.bounds.right);
				bottom = Math.max(bottom, tile.bounds.bottom);
			}
			descriptor.dimensions = new Dimension(right, bottom);
		}

		// Nested children sit in their parent's lists, so only top-level overlays are assigned
		// here, each to at most one tile.
		for (Overlay overlay : descriptor.overlays)
		{
			Tile bestTile = null;
			// Starting at 0 with a strict comparison means an overlay that only touches a tile
			// along an edge is never assigned, and on a tie the earlier tile wins; e.g. overlay
			// 0,700-100,900 overlaps the two tiles above by 100x68 = 6800 and 100x132 = 13200, so
			// it goes to the second.
			long bestArea = 0;
			if (overlay.bounds != null)
			{
				for (Tile tile : descriptor.tiles)
				{
					final Rect intersection = new Rect();
					if (intersection.setIntersect(overlay.bounds, tile.bounds))
					{
						// Widening to long before multiplying keeps large areas from overflowing
						// int.
						final long area = (long) intersection.width() * intersection.height();
						if (area > bestArea)
						{
							bestArea = area;
							bestTile = tile;
						}
					}
				}
			}
			if (bestTile != null)
			{
				bestTile.overlays.add(overlay);
			}
			else
			{
				// The overlay stays in descriptor.overlays but is added to no tile.
				DpsLog.w(DpsLogCategory.PARSING, "Overlay %s lies on no tile and will not be shown", overlay.id);
			}
		}
	}

	/**
	 * Reads an overlay element, or skips it and returns null when its type is unknown; the parser is
	 * left on its end tag.
	 */
	private static Overlay readOverlay(XmlPullParser parser, File root) throws XmlPullParserException, IOException
	{
		final String typeName = parser.getAttributeValue(null, "type");
		// A null result is treated as an unknown type, and the whole element is then skipped.
		final OverlayType type = OverlayType.fromString(typeName);
		final String id = parser.getAttributeValue(null, "id");
		final Rect bounds = readBounds(parser);
		// Null when the bounds are incomplete, so assets that declare no size of their own then
		// get a null size.
		final Dimension boundsSize = bounds == null ? null : new Dimension(bounds.width(), bounds.height());

		final Overlay overlay;
		if (type == null)
		{
			DpsLog.w(DpsLogCategory.PARSING, "Skipping overlay %s of unknown type %s", id, typeName);
			// skipTag moves past the element so the caller's nextChild loop goes on with the next
			// sibling.
			skipTag(parser);
			return null;
		}
		switch (type)
		{
			case IMAGE:
				overlay = new ImageOverlay(id);
				break;
			case IMAGE_PAN:
				overlay = new ImagePanOverlay(id);
				break;
			case IMAGE_SEQUENCE:
				overlay = new ImageSequenceOverlay(id);
				break;
			case HYPERLINK:
				final HyperlinkOverlay hyperlink = new HyperlinkOverlay(id);
				final String uri = parser.getAttributeValue(null, "uri");
				// The link uri is parsed as written and not resolved against the content root,
				// unlike the webview uri below.
				hyperlink.uri = uri == null ? null : Uri.parse(uri);
				hyperlink.requestNavigationConfirmation = readBooleanAttribute(parser, "requestNavigationConfirmation", false);
				hyperlink.openInApplication = readBooleanAttribute(parser, "openInApplication", false);
				overlay = hyperlink;
				break;
			case BUTTON:
				overlay = new ButtonOverlay(id);
				break;
			case MULTI_STATE:
				overlay = new MultiStateOverlay(id);
				break;
			case SCROLLABLE_FRAME:
				overlay = new ScrollableFrameOverlay(id);
				break;
			case VIDEO:
				final VideoOverlay video = new VideoOverlay(id);
				video.source = parser.getAttributeValue(null, "source");
				overlay = video;
				break;
			case AUDIO:
				final AudioOverlay audio = new AudioOverlay(id);
				audio.source = parser.getAttributeValue(null, "source");
				overlay = audio;
				break;
			case WEBVIEW:
				final WebviewOverlay webview = new WebviewOverlay(id);
				// A relative path such as web/index.html becomes a file: uri under root, while a
				// value with a scheme is kept as it is.
				webview.uri = resolveUri(parser.getAttributeValue(null, "uri"), root);
				webview.scaleContentToFit = readBooleanAttribute(parser, "scaleContentToFit", false);
				webview.useTransparentBackground = readBooleanAttribute(parser, "useTransparentBackground", false);
				// This is the one flag that defaults to true.
				webview.userInteractionEnabled = readBooleanAttribute(parser, "userInteractionEnabled", true);
				webview.autoStart = readBooleanAttribute(parser, "autoStart", false);
				final Integer autoStartDelay = readIntAttribute(parser, "autoStartDelay");
				webview.autoStartDelay = autoStartDelay == null ? 0 : autoStartDelay;
				overlay = webview;
				break;
			// Reached for OverlayType values that exist but have no case above; they are logged
			// and dropped like unknown types.
			default:
				DpsLog.w(DpsLogCategory.PARSING, "Skipping overlay %s of type %s, which is not an article overlay", id, typeName);
				skipTag(parser);
				return null;
		}
		// Set after the switch so every kind is handled the same way; bounds may be null here.
		overlay.bounds = bounds;
		overlay.contentDescriptionForAutomation = parser.getAttributeValue(null, "contentDescription");

		// Children are matched by both name and overlay kind, so an element valid only for another
		// kind, e.g. asset inside a button, falls through to skipUnknown.
		while (nextChild(parser))
		{
			final String name = parser.getName();
			if ("onEvent".equals(name))
			{
				overlay.bindings.add(readOnEventBinding(parser));
			}
			else if ("match".equals(name))
			{
				overlay.matchBindings.add(readMatchBinding(parser));
			}
			else if (overlay instanceof ImageOverlay && "asset".equals(name))
			{
				((ImageOverlay) overlay).asset = readAsset(parser, root, boundsSize);
			}
			else if (overlay instanceof ImageOverlay && "thumbnail".equals(name))
			{
				((ImageOverlay) overlay).thumbnail = readAsset(parser, root, boundsSize);
			}
			else if (overlay instanceof ImagePanOverlay && "asset".equals(name))
			{
				((ImagePanOverlay) overlay).asset = readAsset(parser, root, boundsSize);
			}
			else if (overlay instanceof ImageSequenceOverlay && "asset".equals(name))
			{
				((ImageSequenceOverlay) overlay).assets.add(readAsset(parser, root, boundsSize));
			}
			else if (overlay instanceof HyperlinkOverlay && "upState".equals(name))
			{
				// upState and downState are read as bare source paths, not as assets, so any
				// width, height or page on them is ignored.
				final String source = readSource(parser);
				((HyperlinkOverlay) overlay).upStateAssetSource = source;
				((HyperlinkOverlay) overlay).upStateAssetUri = Uri.fromFile(new File(root, source));
				// Needed because readSource only reads the attribute and leaves the parser on the
				// start tag.
				skipTag(parser);
			}
			else if (overlay instanceof HyperlinkOverlay && "downState".equals(name))
			{
				final String source = readSource(parser);
				((HyperlinkOverlay) overlay).downStateAssetSource = source;
				((HyperlinkOverlay) overlay).downStateAssetUri = Uri.fromFile(new File(root, source));
				skipTag(parser);
			}
			else if (overlay instanceof ButtonOverlay && "normalAsset".equals(name))
			{
				((ButtonOverlay) overlay).normalAsset = readAsset(parser, root, boundsSize);
			}
			else if (overlay instanceof ButtonOverlay && "downAsset".equals(name))
			{
				((ButtonOverlay) overlay).downAsset = readAsset(parser, root, boundsSize);
			}
			else if (overlay instanceof ButtonOverlay && "selectedAsset".equals(name))
			{
				((ButtonOverlay) overlay).selectedAsset = readAsset(parser, root, boundsSize);
			}
			else if (overlay instanceof MultiStateOverlay && "state".equals(name))
			{
				final MultiStateOverlay multiState = (MultiStateOverlay) overlay;
				final String stateId = parser.getAttributeValue(null, "id");
				// A state without an id is named by its position.
				final MultiStateOverlay.State state = new MultiStateOverlay.State(stateId != null ? stateId : String.valueOf(multiState.states.size()));
				// readOverlays stops on the state's end tag, so the state's children are complete
				// before it is stored.
				readOverlays(parser, root, state.children);
				// A state whose id is already present replaces that entry's value while keeping
				// the entry's original position.
				multiState.states.put(state.id, state);
			}
			else if (overlay instanceof ScrollableFrameOverlay && "overlay".equals(name))
			{
				// Nested overlays recurse through readOverlay and keep article coordinates; a
				// child of unknown type returns null and is dropped.
				final Overlay child = readOverlay(parser, root);
				if (child != null)
				{
					((ScrollableFrameOverlay) overlay).children.add(child);
				}
			}
			else if (overlay instanceof AudioOverlay && "play".equals(name))
			{
				((AudioOverlay) overlay).playAssets.add(readAsset(parser, root, boundsSize));
			}
			else if (overlay instanceof AudioOverlay && "pause".equals(name))
			{
				((AudioOverlay) overlay).pauseAssets.add(readAsset(parser, root, boundsSize));
			}
			else
			{
				skipUnknown(parser);
			}
		}
		return overlay;
	}

	private static OnEventOverlayBinding readOnEventBinding(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		final String typeName = parser.getAttributeValue(null, "type");
		final OnEventOverlayBinding.Type type;
		try
		{
			// String.valueOf turns a missing type into the text "null", which then fails valueOf
			// and is reported as an unknown event type instead of throwing NullPointerException.
			type = OnEventOverlayBinding.Type.valueOf(String.valueOf(typeName).toUpperCase(Locale.ENGLISH));
		}
		catch (IllegalArgumentException e)
		{
			throw new XmlPullParserException("Unknown event type " + typeName, parser, e);
		}
		final OnEventOverlayBinding binding = new OnEventOverlayBinding(type);
		binding.action = readBindingAction(parser);
		return binding;
	}

	private static MatchOverlayBinding readMatchBinding(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		final MatchOverlayBinding binding = new MatchOverlayBinding();
		binding.source = parser.getAttributeValue(null, "source");
		binding.name = parser.getAttributeValue(null, "name");
		binding.value = parser.getAttributeValue(null, "value");
		// source, name and value may each be null; only the action is required.
		binding.action = readBindingAction(parser);
		return binding;
	}

	/**
	 * Reads the action children of a binding: one action is returned as is, several as a sequence.
	 */
	private static BaseOverlayAction readBindingAction(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		// The group is built first so that readActions can fill its list; it is discarded when
		// only one action was read.
		final OverlayActionGroup sequence = new OverlayActionGroup();
		sequence.type = OverlayActionGroup.Type.SEQUENCE;
		readActions(parser, sequence.actions);
		if (sequence.actions.isEmpty())
		{
			// An onEvent or match element with no recognised action child fails the whole parse.
			throw new XmlPullParserException("A binding needs an action", parser, null);
		}
		// E.g. two actions give a SEQUENCE group with loopCount 1, while a single action is
		// returned without a group.
		return sequence.actions.size() == 1 ? sequence.actions.get(0) : sequence;
	}

	/**
	 * Reads the action children of the current element into the list; the parser is left on the
	 * element's end tag.
	 */
	private static void readActions(XmlPullParser parser, List<BaseOverlayAction> actions) throws XmlPullParserException, IOException
	{
		while (nextChild(parser))
		{
			final String name = parser.getName();
			if ("action".equals(name))
			{
				final OverlayAction action = new OverlayAction();
				// Attributes are walked by index so that every name other than target and type
				// becomes a parameter, e.g. state="s2" gives parameters {state=s2}.
				for (int i = 0; i < parser.getAttributeCount(); i++)
				{
					final String attributeName = parser.getAttributeName(i);
					final String attributeValue = parser.getAttributeValue(i);
					if ("target".equals(attributeName))
					{
						action.target = attributeValue;
					}
					else if ("type".equals(attributeName))
					{
						action.type = attributeValue;
					}
					else
					{
						action.parameters.put(attributeName, attributeValue);
					}
				}
				// Children of an action element are not read; skipTag moves past them to the end
				// tag.
				skipTag(parser);
				actions.add(action);
			}
			else if ("openLink".equals(name))
			{
				final String uri = parser.getAttributeValue(null, "uri");
				// A missing uri yields null, and a relative one is kept as parsed, not resolved
				// against root.
				actions.add(new OpenLinkAction(uri == null ? null : Uri.parse(uri),
						readBooleanAttribute(parser, "requestConfirmation", false),
						readBooleanAttribute(parser, "openInApp", false)));
				skipTag(parser);
			}
			else if ("sleep".equals(name))
			{
				final SleepOverlayAction sleep = new SleepOverlayAction();
				final Integer timeInMs = readIntAttribute(parser, "timeInMs");
				// A missing timeInMs means 0 and a missing loopCount means 1; a value that is not
				// an integer throws.
				sleep.timeInMs = timeInMs == null ? 0 : timeInMs;
				final Integer loopCount = readIntAttribute(parser, "loopCount");
				sleep.loopCount = loopCount == null ? 1 : loopCount;
				skipTag(parser);
				actions.add(sleep);
			}
			else if ("group".equals(name))
			{
				final OverlayActionGroup group = new OverlayActionGroup();
				final String typeName = parser.getAttributeValue(null, "type");
				try
				{
					// As with event types, a missing type becomes "null" and is reported as an
					// unknown group type.
					group.type = OverlayActionGroup.Type.valueOf(String.valueOf(typeName).toUpperCase(Locale.ENGLISH));
				}
				catch (IllegalArgumentException e)
				{
					throw new XmlPullParserException("Unknown action group type " + typeName, parser, e);
				}
				final Integer loopCount = readIntAttribute(parser, "loopCount");
				group.loopCount = loopCount == null ? 1 : loopCount;
				// Recursion handles groups nested to any depth; unlike a binding, a group may end
				// up with no actions.
				readActions(parser, group.actions);
				actions.add(group);
			}
			else
			{
				skipUnknown(parser);
			}
		}
	}

	/**
	 * Reads an asset element (see the class comment); the parser is left on its end tag.
	 */
	private static Asset readAsset(XmlPullParser parser, File root, Dimension defaultSize) throws XmlPullParserException, IOException
	{
		// readSource throws when the source is missing or empty, so every asset has a path.
		final String source = readSource(parser);
		final Integer width = readIntAttribute(parser, "width");
		final Integer height = readIntAttribute(parser, "height");
		// Both width and height are needed; with only one present, the default size is used, which
		// may itself be null for an overlay without bounds.
		final Dimension size = width != null && height != null ? new Dimension(width, height) : defaultSize;
		final Uri uri = Uri.fromFile(new File(root, source));

		// Lower-cased with a fixed locale so PAGE.PDF also counts as a PDF; source itself keeps
		// its original case.
		final String lowerCaseSource = source.toLowerCase(Locale.ENGLISH);
		final Asset asset;
		if (lowerCaseSource.endsWith(".pdf"))
		{
			// page is read only for PDFs and ignored on other kinds.
			final Integer page = readIntAttribute(parser, "page");
			asset = new PdfAsset(uri, source, size, page == null ? 0 : page);
		}
		else if (lowerCaseSource.endsWith(".html") || lowerCaseSource.endsWith(".htm"))
		{
			asset = new HtmlAsset(uri, source, size);
		}
		else
		{
			asset = new RasterAsset(uri, source, size);
		}
		// Children of an asset element are not read.
		skipTag(parser);
		return asset;
	}

	private static String readSource(XmlPullParser parser) throws XmlPullParserException
	{
		final String source = parser.getAttributeValue(null, "source");
		// An empty value is treated like a missing one.
		if (source == null || source.isEmpty())
		{
			throw new XmlPullParserException("<" + parser.getName() + "> needs a source", parser, null);
		}
		return source;
	}

	/**
	 * A uri with a scheme as is; a path as a file: uri under the content root; null stays null.
	 */
	private static Uri resolveUri(String value, File root)
	{
		if (value == null)
		{
			return null;
		}
		final Uri uri = Uri.parse(value);
		return uri.getScheme() != null ? uri : Uri.fromFile(new File(root, value));
	}

	/**
	 * The bounds from x, y, width and height, or null when one of them is missing.
	 */
	private static Rect readBounds(XmlPullParser parser) throws XmlPullParserException
	{
		final Integer x = readIntAttribute(parser, "x");
		final Integer y = readIntAttribute(parser, "y");
		final Integer width = readIntAttribute(parser, "width");
		final Integer height = readIntAttribute(parser, "height");
		// All four values are required; a partial set gives null rather than a guessed rect.
		if (x == null || y == null || width == null || height == null)
		{
			return null;
		}
		// Rect takes left, top, right and bottom, so width and height are added to x and y; e.g.
		// x=10 y=20 width=300 height=200 gives 10,20-310,220.
		return new Rect(x, y, x + width, y + height);
	}

	protected static Integer readIntAttribute(XmlPullParser parser, String name) throws XmlPullParserException
	{
		final String value = parser.getAttributeValue(null, name);
		if (value == null)
		{
			return null;
		}
		try
		{
			// trim() lets whitespace around the number through, e.g. " 42 "; a value beyond int
			// range raises NumberFormatException like any other bad text.
			return Integer.valueOf(value.trim());
		}
		catch (NumberFormatException e)
		{
			// Wrapped so that a bad number is reported as a parse error carrying the parser's
			// position.
			throw new XmlPullParserException("Attribute " + name + " is not an integer: " + value, parser, e);
		}
	}

	private static Boolean readBooleanAttribute(XmlPullParser parser, String name)
	{
		final String value = parser.getAttributeValue(null, name);
		// Boolean.valueOf never throws: any text other than "true", in any case, gives false.
		return value == null ? null : Boolean.valueOf(value.trim());
	}

	private static boolean readBooleanAttribute(XmlPullParser parser, String name, boolean defaultValue)
	{
		final Boolean value = readBooleanAttribute(parser, name);
		return value == null ? defaultValue : value;
	}

	/**
	 * Moves to the next child element of the current element. Returns true on the child's start
	 * tag, false on the current element's end tag.
	 */
	protected static boolean nextChild(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		// Relies on every child reader leaving the parser on that child's end tag; if one stopped
		// on a start tag instead, the next call would step into that element's children.
		while (true)
		{
			switch (parser.next())
			{
				case XmlPullParser.START_TAG:
					return true;
				case XmlPullParser.END_TAG:
					return false;
				case XmlPullParser.END_DOCUMENT:
					// Reaching the end of the document before the element closes means the XML is
					// truncated.
					throw new XmlPullParserException("Unexpected end of document", parser, null);
				// Text, comments and other events fall through here, so only tag boundaries end
				// the loop.
				default:
					break;
			}
		}
	}

	protected static void skipUnknown(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		// Logged at verbose level and skipped, so an unknown element never stops parsing.
		DpsLog.v(DpsLogCategory.PARSING, "Skipping unexpected element <%s>", parser.getName());
		skipTag(parser);
	}

	protected static void closeQuietly(Closeable closeable)
	{
		if (closeable != null)
		{
			try
			{
				// An IOException from close is ignored so that it cannot replace an earlier result
				// or exception.
				closeable.close();
			}
			catch (IOException ignored)
			{
				// nothing left to do with the stream
			}
		}
	}

	protected static ArticleDescriptor createDescriptor()
	{
		final ArticleDescriptor descriptor = new ArticleDescriptor();
		// Both lists start empty so that readers and completeDescriptor can add to them and
		// iterate them without null checks.
		descriptor.tiles = new ArrayList<Tile>();
		descriptor.overlays = new ArrayList<Overlay>();
		return descriptor;
	}
}
