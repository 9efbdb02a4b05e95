/*
 * Reads a JSON stream into a tree, finds the "articles" array and turns each entry that has both a
 * name and a content URL into an ArticleDescriptor. An entry missing either one is logged and
 * skipped. A missing or non-array list gives an empty list, not an error. Only unreadable or
 * non-JSON input throws. The private text helper supplies every string field, so odd value types
 * read as absent instead of failing.
 */
package com.gt.gtint.free.utils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.vo.ArticleDescriptor;
import com.gt.gtint.free.model.vo.LinkDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Parses a development server's articles.json into descriptors of articles served live from it.
 * <p>
 * The file is an object {"articles": [article, ...]}; an article is {"name", "title", "contentUrl"}
 * where "contentUrl" is the absolute URL of the article's HTML page on the server (the article view
 * loads it as is). Each descriptor is a non-shell sideloaded article served from PhoneGap, its
 * content URL being both the self href and the "contentUrl" link.
 */
@Singleton
public class ArticlesJsonParser {
	/**
	 * One mapper is kept for the parser's lifetime and used only through readTree; it is never
	 * reconfigured after construction.
	 */
	private final ObjectMapper _mapper = new ObjectMapper();

	@Inject
	public ArticlesJsonParser() {
	}

	/**
	 * @throws IOException when the stream can't be read or is not JSON
	 */
	public ArrayList<ArticleDescriptor> parse(InputStream in) throws IOException {
		final ArrayList<ArticleDescriptor> descriptors = new ArrayList<ArticleDescriptor>();
		final JsonNode root = _mapper.readTree(in);
		// The root is null-checked before the lookup. get returns null for an absent field, so
		// both cases reach the warning below.
		final JsonNode articles = root != null ? root.get("articles") : null;
		if (articles == null || !articles.isArray()) {
			DpsLog.w(DpsLogCategory.PROOFING, "articles.json has no articles list");
			return descriptors;
		}

		for (JsonNode article : articles) {
			final String name = text(article, "name");
			final String contentUrl = text(article, "contentUrl");
			if (name == null || contentUrl == null) {
				DpsLog.w(DpsLogCategory.PROOFING, "Skipping an articles.json entry without name or contentUrl");
				continue;
			}

			final ArticleDescriptor descriptor = new ArticleDescriptor();
			descriptor.name = name;
			// The name also serves as the entity id, so two entries with the same name give two
			// descriptors with the same entity id; nothing here removes duplicates.
			descriptor.entityId = name;
			// The title is optional and stays null when the entry has none.
			descriptor.title = text(article, "title");
			descriptor.selfHref = contentUrl;
			descriptor.isShell = false;
			descriptor.isSideloaded = true;
			descriptor.isServedFromPhoneGap = true;

			final LinkDescriptor link = new LinkDescriptor();
			link.name = "contentUrl";
			link.href = contentUrl;
			// The links map is keyed by the link name, so "contentUrl" is the only entry it gets
			// here.
			descriptor.links.put(link.name, link);

			descriptors.add(descriptor);
		}
		return descriptors;
	}

	private static String text(JsonNode node, String field) {
		final JsonNode value = node.get(field);
		// Only scalar values count. A missing field, a JSON null, an object or an array gives
		// null. A number or boolean comes back as its text, e.g. 42 gives "42".
		return value != null && value.isValueNode() && !value.isNull() ? value.asText() : null;
	}
}
