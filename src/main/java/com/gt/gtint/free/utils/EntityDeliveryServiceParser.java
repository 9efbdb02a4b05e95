/*
 * Each public parse method reads one JSON object through readObject and hands it to the builder
 * for that descriptor type. The builders are layered: fillEntity sets the fields every entity
 * shares, fillContent adds content metadata, fillDynamicContent adds ad fields, and each type
 * builder adds its own. Collections recurse into layouts, element lists and card templates, and
 * element lists dispatch back to the article, collection and banner builders by type. Static
 * helpers turn JSON values into text, Booleans, integers, colours, dates and dimensions. They
 * return null for absent or JSON-null values and log bad formats instead of throwing, so only
 * readObject throws.
 */
package com.gt.gtint.free.utils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.gt.gtint.free.articlemodel.Dimension;
import com.gt.gtint.free.articlemodel.LayoutType;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.vo.ArticleDescriptor;
import com.gt.gtint.free.model.vo.BannerDescriptor;
import com.gt.gtint.free.model.vo.CardTemplateDescriptor;
import com.gt.gtint.free.model.vo.CollectionDescriptor;
import com.gt.gtint.free.model.vo.ContentDescriptor;
import com.gt.gtint.free.model.vo.DownSamplesLinkDescriptor;
import com.gt.gtint.free.model.vo.DynamicBannerDescriptor;
import com.gt.gtint.free.model.vo.DynamicContentDescriptor;
import com.gt.gtint.free.model.vo.ElementsDescriptor;
import com.gt.gtint.free.model.vo.EntityDescriptor;
import com.gt.gtint.free.model.vo.LayoutDescriptor;
import com.gt.gtint.free.model.vo.LinkDescriptor;
import com.gt.gtint.free.model.vo.PublicationDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Turns the delivery service's JSON entities into descriptors.
 * <p>
 * Every entity is an object with "entityName" (or "name"), "entityId" ("urn:&lt;project&gt;:&lt;type&gt;:&lt;name&gt;"),
 * "entityType", "version", optional "publicationId", "isShell", "published"/"created"/"modified" (ISO 8601 or
 * milliseconds) and "_links": relation name -> {"href", "downSamples": {"&lt;px&gt;": href}, other properties}. Other
 * link properties go to the link's otherData as Strings; an array-valued "cardTemplates" relation becomes a list of
 * shell CardTemplateDescriptors in otherData["cardTemplates"]. The self link gives the self href.
 */
@Singleton
public class EntityDeliveryServiceParser {
	/**
	 * A single mapper is shared by every call and used only through readTree.
	 */
	private final ObjectMapper _mapper = new ObjectMapper();

	@Inject
	public EntityDeliveryServiceParser() {
	}

	// ---------------- Entry points ----------------

	public PublicationDescriptor parsePublication(InputStream json) throws EntityDeliveryServiceParserException {
		return toPublication(readObject(json));
	}

	public CollectionDescriptor parseCollection(InputStream json) throws EntityDeliveryServiceParserException {
		return toCollection(readObject(json));
	}

	public ArticleDescriptor parseArticle(InputStream json) throws EntityDeliveryServiceParserException {
		return toArticle(readObject(json));
	}

	public DynamicBannerDescriptor parseDynamicBanner(InputStream json) throws EntityDeliveryServiceParserException {
		// Dynamic banners have no to* builder; this is the same fill that addElements uses for
		// "dynamicbanner" elements.
		final DynamicBannerDescriptor desc = new DynamicBannerDescriptor();
		fillDynamicContent(desc, readObject(json));
		return desc;
	}

	public BannerDescriptor parseBanner(InputStream json) throws EntityDeliveryServiceParserException {
		return toBanner(readObject(json));
	}

	public LayoutDescriptor parseLayout(InputStream json) throws EntityDeliveryServiceParserException {
		return toLayout(readObject(json));
	}

	public CardTemplateDescriptor parseCardTemplate(InputStream json) throws EntityDeliveryServiceParserException {
		return toCardTemplate(readObject(json));
	}

	public ElementsDescriptor parseElements(InputStream json) throws EntityDeliveryServiceParserException {
		return toElements(readObject(json));
	}

	/**
	 * A shell layout descriptor for a layout link: self and latest version are the link's href, entity id and
	 * name come from its otherData ("entityId", "entityName").
	 */
	public LayoutDescriptor linkToLayoutDescriptor(LinkDescriptor link) {
		final LayoutDescriptor desc = new LayoutDescriptor();
		// Fields other than self, latest version, entity id, name and isShell keep
		// LayoutDescriptor's defaults.
		fillShellFromLink(desc, link);
		return desc;
	}

	// ---------------- Entities ----------------

	private JsonNode readObject(InputStream json) throws EntityDeliveryServiceParserException {
		try {
			final JsonNode root = _mapper.readTree(json);
			// A top-level array or scalar is rejected here, so every builder can assume an object.
			// The null check covers input with no content.
			if (root == null || !root.isObject()) {
				throw new EntityDeliveryServiceParserException("The delivery service response is not a JSON object");
			}
			return root;
		} catch (IOException e) {
			// Read and syntax errors become the parser's own exception, which wraps the cause.
			throw new EntityDeliveryServiceParserException(e);
		}
	}

	private void fillEntity(EntityDescriptor desc, JsonNode node) {
		desc.name = text(node, "entityName");
		// When both are present, "entityName" wins; "name" is only a fallback.
		if (desc.name == null) {
			desc.name = text(node, "name");
		}
		desc.entityId = text(node, "entityId");
		desc.version = text(node, "version");
		desc.publicationId = text(node, "publicationId");
		desc.isShell = bool(node, "isShell");
		desc.published = date(node, "published");
		desc.created = date(node, "created");
		desc.modified = date(node, "modified");
		// links never returns null, so the self lookup below needs no null check.
		desc.links = links(node.get("_links"));
		final LinkDescriptor self = desc.links.get("self");
		// The self link's href wins over a top-level "selfHref", even when that link carries a
		// null href.
		desc.selfHref = self != null ? self.href : text(node, "selfHref");
		// Only isShell gets a default. The other Boolean fields stay null when absent, so null and
		// false mean different things to callers.
		if (desc.isShell == null) {
			desc.isShell = Boolean.FALSE;
		}
	}

	private void fillContent(ContentDescriptor desc, JsonNode node) {
		fillEntity(desc, node);
		desc.sortValue = text(node, "sortValue");
		desc.title = text(node, "title");
		desc.shortTitle = text(node, "shortTitle");
		desc.abstract_ = text(node, "abstract");
		desc.shortAbstract = text(node, "shortAbstract");
		desc.department = text(node, "department");
		desc.category = text(node, "category");
		desc.author = text(node, "author");
		desc.authorUrl = text(node, "authorUrl");
		desc.importance = text(node, "importance");
		desc.advertiser = text(node, "advertiser");
		// keywords is null when absent or not an array, and an empty list for [].
		desc.keywords = textList(node, "keywords");
		desc.isAd = bool(node, "isAd");
		desc.productIds = textList(node, "productIds");
		desc.socialSharingUrl = text(node, "socialSharingUrl");
	}

	private void fillDynamicContent(DynamicContentDescriptor desc, JsonNode node) {
		fillContent(desc, node);
		desc.adType = text(node, "adType");
		desc.adCategory = text(node, "adCategory");
		desc.isTrustedContent = bool(node, "isTrustedContent");
	}

	private PublicationDescriptor toPublication(JsonNode node) {
		final PublicationDescriptor desc = new PublicationDescriptor();
		fillEntity(desc, node);
		desc.title = text(node, "title");
		desc.socialSharingEnabled = bool(node, "socialSharingEnabled");
		desc.searchEnabled = bool(node, "searchEnabled");
		desc.searchPreflightEnabled = bool(node, "searchPreflightEnabled");
		desc.searchProductionEnabled = bool(node, "searchProductionEnabled");
		// Each of these keys that holds an object becomes a full CollectionDescriptor stored under
		// that key. Absent keys are not put, so topLevelContent may lack any of the three.
		for (String key : new String[] {"topLevelContent", "topLevelTabletContent", "topLevelPhoneContent"}) {
			final JsonNode content = node.get(key);
			if (content != null && content.isObject()) {
				desc.topLevelContent.put(key, toCollection(content));
			}
		}
		return desc;
	}

	private CollectionDescriptor toCollection(JsonNode node) {
		final CollectionDescriptor desc = new CollectionDescriptor();
		fillContent(desc, node);
		desc.isSearch = bool(node, "isSearch");
		desc.searchKeyword = text(node, "searchKeyword");
		desc.allowDownload = bool(node, "allowDownload");
		desc.openTo = text(node, "openTo");
		desc.readingPosition = text(node, "readingPosition");
		desc.horizontalNavigation = bool(node, "horizontalNavigation");

		final JsonNode restricted = node.get("restrictedCollectionMap");
		if (restricted != null && restricted.isObject()) {
			desc.restrictedCollectionMap = new HashMap<String, String>();
			final Iterator<Map.Entry<String, JsonNode>> it = restricted.fields();
			while (it.hasNext()) {
				final Map.Entry<String, JsonNode> entry = it.next();
				// A JSON null is kept as a null map value. Any other value goes in through asText,
				// which gives "" for an object or array.
				desc.restrictedCollectionMap.put(entry.getKey(), entry.getValue().isNull() ? null : entry.getValue().asText());
			}
		}

		final JsonNode layout = node.get("layout");
		if (layout != null && layout.isObject()) {
			desc.layout = toLayout(layout);
		}
		final JsonNode elements = node.get("elements");
		// "elements" may be an object that carries its own count and links, or a bare array. In
		// the array form, totalNumberOfItems and links keep a fresh ElementsDescriptor's defaults.
		if (elements != null && elements.isObject()) {
			desc.elements = toElements(elements);
		} else if (elements != null && elements.isArray()) {
			desc.elements = new ElementsDescriptor();
			addElements(desc.elements, elements);
		}
		// Unlike links, cardTemplates is null when absent instead of empty.
		desc.cardTemplates = cardTemplates(node.get("cardTemplates"));
		return desc;
	}

	private ArticleDescriptor toArticle(JsonNode node) {
		final ArticleDescriptor desc = new ArticleDescriptor();
		fillDynamicContent(desc, node);
		desc.accessState = text(node, "accessState");
		desc.hideFromBrowsePage = bool(node, "hideFromBrowsePage");
		desc.pages = integer(node, "pages");
		desc.isSmoothscrolling = bool(node, "isSmoothscrolling");
		// The alternative "smoothScrolling" key is read only when "isSmoothscrolling" is missing
		// or JSON null.
		if (desc.isSmoothscrolling == null) {
			desc.isSmoothscrolling = bool(node, "smoothScrolling");
		}
		desc.isLegacyFolioFormat = bool(node, "isLegacyFolioFormat");
		desc.isMigrated = bool(node, "isMigrated");
		desc.articleText = text(node, "articleText");
		desc.isFitToScreen = bool(node, "isFitToScreen");

		final String layoutPolicy = text(node, "layoutPolicy");
		if (layoutPolicy != null) {
			// The match ignores case, and there is no break, so the last matching constant wins.
			// An unknown policy leaves layoutPolicy unset.
			for (LayoutType type : LayoutType.values()) {
				if (type.name().equalsIgnoreCase(layoutPolicy)) {
					desc.layoutPolicy = type;
				}
			}
		}
		desc.dimensions = dimension(node.get("dimensions"));
		final String formatVersion = text(node, "formatVersion");
		if (formatVersion != null) {
			try {
				// Any RuntimeException from the conversion is logged and leaves formatVersion
				// unset, so the rest of the article still parses.
				desc.formatVersion = Version.fromString(formatVersion);
			} catch (RuntimeException e) {
				DpsLog.w(DpsLogCategory.PARSING, "Invalid formatVersion %s", formatVersion);
			}
		}
		return desc;
	}

	private BannerDescriptor toBanner(JsonNode node) {
		final BannerDescriptor desc = new BannerDescriptor();
		fillContent(desc, node);
		desc.tapAction = text(node, "tapAction");
		desc.webLinkUrl = text(node, "webLinkUrl");
		// An explicit webLinkUrl field is preferred. Otherwise the href of the "webLink" relation
		// is used, which fillContent has already parsed into links.
		if (desc.webLinkUrl == null && desc.links.get("webLink") != null) {
			desc.webLinkUrl = desc.links.get("webLink").href;
		}
		return desc;
	}

	private LayoutDescriptor toLayout(JsonNode node) {
		final LayoutDescriptor desc = new LayoutDescriptor();
		fillEntity(desc, node);
		desc.layoutType = text(node, "layoutType");
		desc.lateralMargin = text(node, "lateralMargin");
		desc.topMargin = text(node, "topMargin");
		desc.gutter = text(node, "gutter");
		desc.cellsPerLine = integer(node, "cellsPerLine");
		desc.backgroundColor = color(node, "backgroundColor");
		final JsonNode ratio = node.get("cellAspectRatio");
		if (ratio != null && !ratio.isNull()) {
			// asDouble also converts numeric text such as "1.5". Text it cannot read gives 0.
			desc.cellAspectRatio = (float) ratio.asDouble();
		}
		desc.useBackgroundImage = bool(node, "useBackgroundImage");
		desc.cardTemplates = cardTemplates(node.get("cardTemplates"));
		return desc;
	}

	private CardTemplateDescriptor toCardTemplate(JsonNode node) {
		final CardTemplateDescriptor desc = new CardTemplateDescriptor();
		fillEntity(desc, node);
		desc.width = integer(node, "width");
		desc.height = integer(node, "height");
		desc.backgroundColor = color(node, "backgroundColor");
		desc.marginTop = text(node, "marginTop");
		desc.marginRight = text(node, "marginRight");
		desc.marginBottom = text(node, "marginBottom");
		desc.marginLeft = text(node, "marginLeft");
		desc.paddingTop = text(node, "paddingTop");
		desc.paddingRight = text(node, "paddingRight");
		desc.paddingBottom = text(node, "paddingBottom");
		desc.paddingLeft = text(node, "paddingLeft");
		desc.borderTop = border(node.get("borderTop"));
		desc.borderRight = border(node.get("borderRight"));
		desc.borderBottom = border(node.get("borderBottom"));
		desc.borderLeft = border(node.get("borderLeft"));

		final JsonNode image = node.get("image");
		if (image != null && image.isObject()) {
			// Each nested group is built only when its field is an object; otherwise it stays
			// null.
			desc.image = new CardTemplateDescriptor.Image();
			desc.image.isVisible = bool(image, "isVisible");
			desc.image.height = text(image, "height");
			desc.image.backgroundColor = color(image, "backgroundColor");
			desc.image.overlayColor = color(image, "overlayColor");
		}

		final JsonNode group = node.get("metadataGroup");
		if (group != null && group.isObject()) {
			final CardTemplateDescriptor.MetadataGroup metadataGroup = new CardTemplateDescriptor.MetadataGroup();
			metadataGroup.backgroundColor = color(group, "backgroundColor");
			metadataGroup.align = text(group, "align");
			metadataGroup.paddingTop = text(group, "paddingTop");
			metadataGroup.paddingRight = text(group, "paddingRight");
			metadataGroup.paddingBottom = text(group, "paddingBottom");
			metadataGroup.paddingLeft = text(group, "paddingLeft");
			metadataGroup.field1 = textField(group.get("field1"));
			metadataGroup.field2 = textField(group.get("field2"));
			metadataGroup.field3 = textField(group.get("field3"));
			desc.metadataGroup = metadataGroup;
		}
		return desc;
	}

	private ElementsDescriptor toElements(JsonNode node) {
		final ElementsDescriptor desc = new ElementsDescriptor();
		desc.totalNumberOfItems = integer(node, "totalNumberOfItems");
		desc.links = links(node.get("_links"));
		addElements(desc, node.get("elements"));
		return desc;
	}

	private void addElements(ElementsDescriptor desc, JsonNode elements) {
		if (elements == null || !elements.isArray()) {
			return;
		}
		for (JsonNode element : elements) {
			// Entries that are not objects are skipped silently; only unknown types are logged.
			if (!element.isObject()) {
				continue;
			}
			final String type = elementType(element);
			if ("article".equals(type)) {
				desc.elements.add(toArticle(element));
			} else if ("view".equals(type) || "collection".equals(type)) {
				desc.elements.add(toCollection(element));
			} else if ("banner".equals(type)) {
				desc.elements.add(toBanner(element));
			} else if ("dynamicbanner".equals(type)) {
				final DynamicBannerDescriptor banner = new DynamicBannerDescriptor();
				fillDynamicContent(banner, element);
				desc.elements.add(banner);
			} else {
				DpsLog.w(DpsLogCategory.PARSING, "Skipping element of unknown type %s", type);
			}
		}
	}

	/**
	 * The lower-case type of an element: its "entityType", else the type part of its entity id.
	 */
	private static String elementType(JsonNode element) {
		String type = text(element, "entityType");
		if (type == null) {
			final String entityId = text(element, "entityId");
			if (entityId != null) {
				final String[] parts = entityId.split(":");
				// Example: "urn:proj:article:a1" splits into four parts and gives "article". A
				// name that contains a colon makes more than four parts and gives no type.
				if (parts.length == 4) {
					type = parts[2];
				}
			}
		}
		// Locale.US keeps the lower-casing independent of the device locale, e.g. the Turkish
		// dotted and dotless i.
		return type == null ? null : type.toLowerCase(Locale.US);
	}

	// ---------------- Links ----------------

	private Map<String, LinkDescriptor> links(JsonNode node) {
		final Map<String, LinkDescriptor> links = new HashMap<String, LinkDescriptor>();
		if (node == null || !node.isObject()) {
			return links;
		}
		final Iterator<Map.Entry<String, JsonNode>> it = node.fields();
		while (it.hasNext()) {
			final Map.Entry<String, JsonNode> entry = it.next();
			final String name = entry.getKey();
			final JsonNode value = entry.getValue();
			// A relation can be an object, an array or a bare href string. Numbers, Booleans and
			// nulls are dropped.
			if (value.isObject()) {
				links.put(name, link(name, value));
			} else if (value.isArray()) {
				links.put(name, arrayLink(name, value));
			} else if (value.isTextual()) {
				final LinkDescriptor link = new LinkDescriptor();
				link.name = name;
				link.href = value.asText();
				links.put(name, link);
			}
		}
		return links;
	}

	private LinkDescriptor link(String name, JsonNode node) {
		final LinkDescriptor link = new LinkDescriptor();
		link.name = name;
		final Iterator<Map.Entry<String, JsonNode>> it = node.fields();
		while (it.hasNext()) {
			final Map.Entry<String, JsonNode> entry = it.next();
			final String key = entry.getKey();
			final JsonNode value = entry.getValue();
			if ("href".equals(key)) {
				// An explicit JSON null href is kept as null, not "null".
				link.href = value.isNull() ? null : value.asText();
			} else if ("downSamples".equals(key) && value.isObject()) {
				link.downSamplesDescriptor = downSamples(value);
			} else if ("otherData".equals(key) && value.isObject()) {
				final Iterator<Map.Entry<String, JsonNode>> other = value.fields();
				while (other.hasNext()) {
					final Map.Entry<String, JsonNode> otherEntry = other.next();
					// Only non-null scalar entries of a nested otherData object are copied, each
					// as text.
					if (otherEntry.getValue().isValueNode() && !otherEntry.getValue().isNull()) {
						link.otherData.put(otherEntry.getKey(), otherEntry.getValue().asText());
					}
				}
			} else if (value.isValueNode() && !value.isNull()) {
				link.otherData.put(key, value.asText());
			}
		}
		return link;
	}

	/**
	 * An array-valued relation: "cardTemplates" gives typed shell CardTemplateDescriptors, any other relation a
	 * list of LinkDescriptors; both under otherData[name]. The href is the first entry's.
	 */
	private LinkDescriptor arrayLink(String name, JsonNode array) {
		final LinkDescriptor result = new LinkDescriptor();
		result.name = name;
		final List<LinkDescriptor> entries = new ArrayList<LinkDescriptor>();
		for (JsonNode entry : array) {
			if (entry.isObject()) {
				// Each object entry is parsed as a link named after the relation; entries that are
				// not objects are skipped.
				entries.add(link(name, entry));
			}
		}
		if (!entries.isEmpty()) {
			// An empty array, or one with no object entries, leaves href null, but an empty list
			// is still stored below.
			result.href = entries.get(0).href;
		}
		if ("cardTemplates".equals(name)) {
			final List<CardTemplateDescriptor> templates = new ArrayList<CardTemplateDescriptor>();
			for (LinkDescriptor entry : entries) {
				final CardTemplateDescriptor template = new CardTemplateDescriptor();
				fillShellFromLink(template, entry);
				templates.add(template);
			}
			// For this relation, otherData holds a list of descriptors rather than a String.
			result.otherData.put(name, templates);
		} else {
			result.otherData.put(name, entries);
		}
		return result;
	}

	private static DownSamplesLinkDescriptor downSamples(JsonNode node) {
		final DownSamplesLinkDescriptor desc = new DownSamplesLinkDescriptor();
		final Iterator<Map.Entry<String, JsonNode>> it = node.fields();
		while (it.hasNext()) {
			final Map.Entry<String, JsonNode> entry = it.next();
			try {
				// Keys are pixel sizes and are trimmed first, e.g. " 1024 " becomes 1024. Two keys
				// that trim to the same number keep the later one.
				desc.downSamples.put(Integer.parseInt(entry.getKey().trim()), entry.getValue().asText());
			} catch (NumberFormatException e) {
				DpsLog.w(DpsLogCategory.PARSING, "Ignoring down sample with size %s", entry.getKey());
			}
		}
		return desc;
	}

	private static void fillShellFromLink(EntityDescriptor desc, LinkDescriptor link) {
		desc.selfHref = link.href;
		// The instanceof guards skip a value that is not a String, such as a list stored for an
		// array relation.
		desc.entityId = link.otherData.get("entityId") instanceof String ? (String) link.otherData.get("entityId") : null;
		desc.name = link.otherData.get("entityName") instanceof String ? (String) link.otherData.get("entityName") : null;
		final LinkDescriptor self = new LinkDescriptor();
		self.name = "self";
		self.href = link.href;
		desc.links = new HashMap<String, LinkDescriptor>();
		desc.links.put("self", self);
		// latestVersion is the same LinkDescriptor object as self, so changing one's href changes
		// both.
		desc.links.put("latestVersion", self);
		// Any links map the descriptor had before is replaced.
		desc.isShell = true;
	}

	// ---------------- Values ----------------

	private List<CardTemplateDescriptor> cardTemplates(JsonNode node) {
		// Returns null instead of an empty list for an absent or non-array value; non-object
		// entries are skipped.
		if (node == null || !node.isArray()) {
			return null;
		}
		final List<CardTemplateDescriptor> templates = new ArrayList<CardTemplateDescriptor>();
		for (JsonNode template : node) {
			if (template.isObject()) {
				templates.add(toCardTemplate(template));
			}
		}
		return templates;
	}

	private static CardTemplateDescriptor.Border border(JsonNode node) {
		if (node == null || !node.isObject()) {
			return null;
		}
		final CardTemplateDescriptor.Border border = new CardTemplateDescriptor.Border();
		border.color = color(node, "color");
		border.stroke = text(node, "stroke");
		return border;
	}

	private static CardTemplateDescriptor.TextField textField(JsonNode node) {
		if (node == null || !node.isObject()) {
			return null;
		}
		final CardTemplateDescriptor.TextField field = new CardTemplateDescriptor.TextField();
		field.text = text(node, "text");
		field.backgroundColor = color(node, "backgroundColor");
		field.fontSize = text(node, "fontSize");
		field.fontColor = color(node, "fontColor");
		field.fontFace = text(node, "fontFace");
		final JsonNode letterSpacing = node.get("letterSpacing");
		// Only a JSON number is read here. A string letterSpacing is ignored, unlike
		// cellAspectRatio.
		if (letterSpacing != null && letterSpacing.isNumber()) {
			field.letterSpacing = (float) letterSpacing.asDouble();
		}
		field.lineHeight = text(node, "lineHeight");
		field.align = text(node, "align");
		field.marginTop = text(node, "marginTop");
		field.marginRight = text(node, "marginRight");
		field.marginBottom = text(node, "marginBottom");
		field.marginLeft = text(node, "marginLeft");
		field.paddingTop = text(node, "paddingTop");
		field.paddingRight = text(node, "paddingRight");
		field.paddingBottom = text(node, "paddingBottom");
		field.paddingLeft = text(node, "paddingLeft");
		return field;
	}

	/** "1024x768", or {"width": 1024, "height": 768}. */
	private static Dimension dimension(JsonNode node) {
		if (node == null || node.isNull()) {
			return null;
		}
		if (node.isObject()) {
			final Integer width = integer(node, "width");
			final Integer height = integer(node, "height");
			// Both sides are required; an object missing either one gives null without a warning.
			return width != null && height != null ? new Dimension(width, height) : null;
		}
		// Example: "1024X768" lower-cases to "1024x768" and splits into "1024" and "768". "1024x"
		// splits into one part, because split drops trailing empties, and gives null without a
		// warning. "x768" fails parseInt and is logged.
		final String[] parts = node.asText().toLowerCase(Locale.US).split("x");
		if (parts.length == 2) {
			try {
				return new Dimension(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
			} catch (NumberFormatException e) {
				DpsLog.w(DpsLogCategory.PARSING, "Invalid dimensions %s", node.asText());
			}
		}
		return null;
	}

	private static String text(JsonNode node, String field) {
		final JsonNode value = node.get(field);
		// The same scalar-only rule as in ArticlesJsonParser: numbers and Booleans become their
		// text, containers become null.
		return value == null || value.isNull() || !value.isValueNode() ? null : value.asText();
	}

	private static Boolean bool(JsonNode node, String field) {
		final JsonNode value = node.get(field);
		if (value == null || value.isNull()) {
			return null;
		}
		// A value that is not a JSON boolean goes through Boolean.valueOf, so "TRUE" is true and 1
		// or "yes" is false.
		return value.isBoolean() ? value.booleanValue() : Boolean.valueOf(value.asText());
	}

	private static Integer integer(JsonNode node, String field) {
		final JsonNode value = node.get(field);
		if (value == null || value.isNull()) {
			return null;
		}
		if (value.isNumber()) {
			// asInt truncates decimals, e.g. 2.9 gives 2.
			return value.asInt();
		}
		try {
			// Numeric strings such as " 12 " are accepted; other text gives null without logging.
			return Integer.parseInt(value.asText().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** An ARGB integer, or a "#RRGGBB" / "#AARRGGBB" string. */
	private static Integer color(JsonNode node, String field) {
		final JsonNode value = node.get(field);
		if (value == null || value.isNull()) {
			return null;
		}
		if (value.isNumber()) {
			// The cast keeps the low 32 bits, so 4294901760 (0xFFFF0000) becomes the ARGB int
			// -65536.
			return (int) value.asLong();
		}
		String text = value.asText().trim();
		if (text.startsWith("#")) {
			text = text.substring(1);
		}
		try {
			if (text.length() == 6) {
				// Six digits get opaque alpha: "#336699" becomes 0xFF336699. The OR is done on a
				// long before the cast.
				return (int) (0xFF000000L | Long.parseLong(text, 16));
			}
			if (text.length() == 8) {
				// Parsing as a long lets values above 0x7FFFFFFF through before the cast, e.g.
				// "80FFFFFF"; Integer.parseInt would reject them.
				return (int) Long.parseLong(text, 16);
			}
		} catch (NumberFormatException e) {
			// falls through to the warning
		}
		// Both a wrong digit count and non-hex text end here.
		DpsLog.w(DpsLogCategory.PARSING, "Invalid color %s", value.asText());
		return null;
	}

	private static List<String> textList(JsonNode node, String field) {
		final JsonNode value = node.get(field);
		if (value == null || !value.isArray()) {
			return null;
		}
		final List<String> list = new ArrayList<String>();
		for (JsonNode item : value) {
			// Null items are skipped and the rest are kept as text, so numbers become strings.
			if (!item.isNull()) {
				list.add(item.asText());
			}
		}
		return list;
	}

	private static Date date(JsonNode node, String field) {
		final JsonNode value = node.get(field);
		if (value == null || value.isNull()) {
			return null;
		}
		if (value.isNumber()) {
			// A number is read as epoch milliseconds.
			return new Date(value.asLong());
		}
		final String text = value.asText();
		// The patterns are tried in order, and the first one that parses wins. The last two accept
		// only a literal 'Z', which the UTC time zone set below turns into UTC. A new format is
		// made for each attempt because SimpleDateFormat is not thread-safe and this parser is a
		// singleton.
		for (String pattern : new String[] {"yyyy-MM-dd'T'HH:mm:ss.SSSX", "yyyy-MM-dd'T'HH:mm:ssX", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'"}) {
			final SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			try {
				return format.parse(text);
			} catch (ParseException e) {
				// tries the next pattern
			}
		}
		// When no pattern matches, the text is logged and the field stays null.
		DpsLog.w(DpsLogCategory.PARSING, "Invalid date %s", text);
		return null;
	}
}
