/*
 * Maps each GET path, with its segment parameters stripped, to one of a few computed answers, or
 * else to a file or a JSON document read through data(), which prefers the folder given to
 * setUpdate over the root. The computed answers all end in the same paging overload of
 * elementsPage. That code copies each referenced entity document and adds its sortValue and
 * cardTemplate link, and the view elements, findElement, both search pages and embed=all all use
 * it. Documents go out through sendEntity, which takes the mime type from MIME_TYPES and answers
 * 406 when the Accept header names another vendor type. Files get a Last-Modified cut to whole
 * seconds, so that comparisons with If-Modified-Since can match. setEntitlement must be called
 * before a protected article's manifest is asked for, because that check calls the StubEntitlement
 * held here.
 */
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stands in for the content delivery service (the edge and preview_edge endpoints). Hrefs are
 * /publication/{pid}[/{type}/{name}[/{file}]] with optional ";version=.." segment parameters and
 * a query, both ignored for the look-up: a path names a file below data/edge, else the entity
 * document {path}.json; a path ending in "/" names the manifest.json of that folder (shared
 * resources). Computed from the data: .../view/{name}/elements?page=N and .../findElement
 * (pages of view/{name}/elements.json, each element the entity document with its sortValue and
 * cardTemplate link), .../article/{name}/productIds (the article's productIds), views with
 * embed=all (layout, first elements page and card templates embedded), .../search?q=term (the
 * publication's search link: a search collection laid out like the top view) and its
 * .../search/elements?q=term&page=N (the articles whose title, abstract or keywords hold the term,
 * any case). Entity documents carry the
 * versioned mime type of their type (VersionedEntityMimeTypes); files carry Last-Modified (and
 * answer If-Modified-Since with 304); a manifest.json carries the Link header of its folder. The
 * manifests of a protected article are served only with x-es-* headers holding a valid ticket for
 * one of its products.
 */
final class StubDelivery
{
	private static final Map<String, String> MIME_TYPES = new HashMap<String, String>();

	static
	{
		MIME_TYPES.put("publication", "application/vnd.adobe.publication+json; version=1");
		MIME_TYPES.put("view", "application/vnd.adobe.view+json; version=2");
		MIME_TYPES.put("elements", "application/vnd.adobe.viewelements+json; version=2");
		MIME_TYPES.put("layout", "application/vnd.adobe.layout+json; version=1");
		MIME_TYPES.put("article", "application/vnd.adobe.article+json; version=2");
		MIME_TYPES.put("productIds", "application/vnd.adobe.productids+json; version=1");
		MIME_TYPES.put("banner", "application/vnd.adobe.banner+json; version=1");
		MIME_TYPES.put("dynamicbanner", "application/vnd.adobe.dynamicbanner+json; version=1");
		MIME_TYPES.put("cardtemplate", "application/vnd.adobe.cardtemplate+json; version=1");
		MIME_TYPES.put("search", "application/vnd.adobe.search+json; version=2");
		MIME_TYPES.put("searchelements", "application/vnd.adobe.searchelements+json; version=2");
	}

	private final File _root;
	private StubEntitlement _entitlement;
	private File _update;

	StubDelivery(File root)
	{
		_root = root;
	}

	/**
	 * Serves the given folder (a copy of part of data/edge holding newer versions) over data/edge, or
	 * data/edge alone when null: a path found there wins.
	 */
	synchronized void setUpdate(File update)
	{
		_update = update;
	}

	/** The file a path below data/edge names: the published update's one if it has it. */
	private synchronized File data(String path)
	{
		final File updated = _update == null ? null : StubServer.file(_update, path);
		return updated != null && updated.exists() ? updated : StubServer.file(_root, path);
	}

	void setEntitlement(StubEntitlement entitlement)
	{
		_entitlement = entitlement;
	}

	/** path: the request path below the endpoint, e.g. /publication/sample-publication/view/top;version=1 */
	void handle(StubServer.Request request, String path) throws IOException
	{
		if (!request.isGet())
		{
			request.sendStatus(405);
			return;
		}
		final String clean = path.replaceAll(";[^/]*", "");
		final String[] s = clean.substring(1).split("/");
		if (s.length < 2 || !"publication".equals(s[0]))
		{
			request.sendStatus(404);
			return;
		}

		if (s.length == 5 && "view".equals(s[2]) && ("elements".equals(s[4]) || "findElement".equals(s[4])))
		{
			final ObjectNode page = "elements".equals(s[4]) ? elementsPage(clean, parsePage(request.query.get("page")))
					: findElement(clean, request.query.get("entityName"), request.query.get("entityType"));
			sendEntity(request, "elements", page);
			return;
		}
		if ((s.length == 3 || s.length == 4) && "search".equals(s[2]))
		{
			final String term = request.query.getOrDefault("q", "");
			if (s.length == 3)
			{
				sendEntity(request, "search", search(s[1], term));
			}
			else
			{
				// the first page is asked for as view elements, the next ones as search elements
				final String accept = request.header("Accept");
				sendEntity(request, accept != null && accept.contains("viewelements") ? "elements" : "searchelements",
						searchPage(s[1], term, parsePage(request.query.get("page"))));
			}
			return;
		}
		if (s.length == 5 && "article".equals(s[2]) && "productIds".equals(s[4]))
		{
			final JsonNode article = entity("/publication/" + s[1] + "/article/" + s[3]);
			ObjectNode ids = null;
			if (article != null)
			{
				ids = StubServer.MAPPER.createObjectNode();
				ids.set("productIds", article.has("productIds") ? article.get("productIds") : ids.arrayNode());
			}
			sendEntity(request, "productIds", ids);
			return;
		}

		File file = data(clean);
		if (file != null && path.endsWith("/"))
		{
			file = new File(file, "manifest.json");
		}
		if (file == null || !file.isFile())
		{
			// an entity document
			final ObjectNode entity = (ObjectNode) entity(clean);
			final String type = s.length == 2 ? "publication" : s.length == 4 ? s[2] : null;
			if (entity != null && "view".equals(type) && request.query.getOrDefault("embed", "").equals("all"))
			{
				embedAll(entity, clean);
			}
			sendEntity(request, MIME_TYPES.containsKey(type) ? type : null, entity);
			return;
		}

		// a file: protected article manifests need a ticket
		if (s.length == 5 && "article".equals(s[2]) && file.getName().startsWith("manifest."))
		{
			final JsonNode article = entity("/publication/" + s[1] + "/article/" + s[3]);
			if (article != null && "protected".equals(article.path("accessState").asText())
					&& !_entitlement.isTicketValid(request, article.path("productIds")))
			{
				request.sendStatus(403);
				return;
			}
		}
		final String accept = request.header("Accept");
		if (accept != null && accept.contains("vnd.adobe."))
		{
			request.sendStatus(406);
			return;
		}

		final long modified = file.lastModified() / 1000 * 1000;
		final Map<String, String> headers = new LinkedHashMap<String, String>();
		headers.put("Last-Modified", httpDate().format(new Date(modified)));
		if ("manifest.json".equals(file.getName()))
		{
			final String folder = clean.endsWith("/") ? clean : clean.substring(0, clean.lastIndexOf('/') + 1);
			headers.put("Link", "<" + folder + "manifest.json>; rel=\"self\"");
		}
		final String since = request.header("If-Modified-Since");
		if (since != null)
		{
			try
			{
				if (modified <= httpDate().parse(since).getTime())
				{
					StubServer.send(request.exchange, 304, null, new byte[0], headers);
					return;
				}
			}
			catch (ParseException e)
			{
				// an unreadable date asks for the file
			}
		}
		StubServer.send(request.exchange, 200, StubServer.mimeOf(file.getName()), Files.readAllBytes(file.toPath()), headers);
	}

	/** Sends the document with the mime type of its kind; 404 without one, 406 when another type is asked for. */
	private static void sendEntity(StubServer.Request request, String kind, JsonNode entity) throws IOException
	{
		if (entity == null)
		{
			request.sendStatus(404);
			return;
		}
		final String mime = kind != null ? MIME_TYPES.get(kind) : "application/json; charset=utf-8";
		final String accept = request.header("Accept");
		if (accept != null && accept.contains("vnd.adobe.") && !mediaType(accept).equals(mediaType(mime)))
		{
			request.sendStatus(406);
			return;
		}
		request.sendText(200, mime, entity.toString());
	}

	private static String mediaType(String mime)
	{
		return mime.split(";")[0].trim().toLowerCase(Locale.US);
	}

	/** The entity document of an href (query and segment parameters ignored), or null. */
	private JsonNode entity(String href)
	{
		final String clean = href.replaceAll("\\?.*", "").replaceAll(";[^/]*", "");
		final JsonNode node = StubServer.readJson(data(clean + ".json"));
		return node != null && node.isObject() ? node.deepCopy() : null;
	}

	/** One page (1-based) of the view's elements; null when the view has none or the page is out of range. */
	private ObjectNode elementsPage(String elementsPath, int page)
	{
		return elementsPage(elementsPath, StubServer.readJson(data(elementsPath + ".json")), page);
	}

	/** One page of the given element list ({pageSize, elements: [{href, cardTemplate, sortValue}]}). */
	private ObjectNode elementsPage(String elementsPath, JsonNode list, int page)
	{
		if (list == null || page < 1)
		{
			return null;
		}
		return elementsPage(elementsPath.substring(0, elementsPath.lastIndexOf('/')) + "/elements?", publicationRoot(elementsPath),
				list.path("elements"), Math.max(1, list.path("pageSize").asInt(20)), page);
	}

	/** One page of the element refs; base ends with "?" or "&" (the page parameter follows). */
	private ObjectNode elementsPage(String base, String publicationRoot, JsonNode refs, int pageSize, int page)
	{
		final int total = refs.size();
		final int from = (page - 1) * pageSize;
		if (from > 0 && from >= total)
		{
			return null;
		}
		final ObjectNode result = StubServer.MAPPER.createObjectNode();
		result.put("totalNumberOfItems", total);
		final ObjectNode links = result.putObject("_links");
		links.putObject("self").put("href", base + "page=" + page);
		if (from + pageSize < total)
		{
			links.putObject("next").put("href", base + "page=" + (page + 1));
		}
		if (page > 1)
		{
			links.putObject("prev").put("href", base + "page=" + (page - 1));
		}
		final ArrayNode elements = result.putArray("elements");
		for (int i = from; i < Math.min(total, from + pageSize); i++)
		{
			final JsonNode ref = refs.get(i);
			final ObjectNode element = (ObjectNode) entity(ref.path("href").asText());
			if (element == null)
			{
				throw new IllegalStateException("The elements of " + base + " name a missing entity " + ref);
			}
			element.put("sortValue", ref.path("sortValue").asText(String.valueOf(i)));
			final JsonNode template = entity(publicationRoot + "/cardtemplate/" + ref.path("cardTemplate").asText());
			if (template != null)
			{
				final ObjectNode link = (element.get("_links") instanceof ObjectNode ? (ObjectNode) element.get("_links")
						: element.putObject("_links")).putObject("cardTemplate");
				link.put("href", template.path("_links").path("self").path("href").asText());
				link.put("entityName", template.path("entityName").asText());
				link.put("entityId", template.path("entityId").asText());
			}
			elements.add(element);
		}
		return result;
	}

	/** The elements page holding the named element (entityType "article"/"view", any case, optional). */
	private ObjectNode findElement(String findPath, String entityName, String entityType)
	{
		final String elementsPath = findPath.substring(0, findPath.lastIndexOf('/')) + "/elements";
		final JsonNode list = StubServer.readJson(data(elementsPath + ".json"));
		if (list == null || entityName == null)
		{
			return null;
		}
		final JsonNode refs = list.path("elements");
		for (int i = 0; i < refs.size(); i++)
		{
			final JsonNode element = entity(refs.get(i).path("href").asText());
			if (element != null && entityName.equals(element.path("entityName").asText())
					&& (entityType == null || entityType.equalsIgnoreCase(element.path("entityType").asText())))
			{
				return elementsPage(elementsPath, i / Math.max(1, list.path("pageSize").asInt(20)) + 1);
			}
		}
		return null;
	}

	/** The search collection for a term: a view-like document whose elements are the matching articles, laid out like the top view. */
	private ObjectNode search(String pid, String term)
	{
		final JsonNode publication = entity("/publication/" + pid);
		final JsonNode top = publication == null ? null : entity(publication.path("_links").path("topLevelContentBrowsePage").path("href").asText());
		if (top == null)
		{
			return null;
		}
		final String query = "q=" + encode(term);
		final ObjectNode search = StubServer.MAPPER.createObjectNode();
		search.put("entityName", "search");
		search.put("entityId", "urn:" + pid + ":search:" + term);
		search.put("entityType", "view");
		search.put("publicationId", pid);
		search.put("title", term);
		search.put("openTo", "browsePage");
		final ObjectNode links = search.putObject("_links");
		links.putObject("self").put("href", "/publication/" + pid + "/search?" + query);
		links.putObject("elements").put("href", "/publication/" + pid + "/search/elements?" + query);
		links.set("layout", top.path("_links").path("layout"));
		return search;
	}

	/** The articles whose title, abstract or keywords hold the term (any case), as element pages of 20. */
	private ObjectNode searchPage(String pid, String term, int page)
	{
		final File[] files = new File(_root, "publication/" + pid + "/article").listFiles();
		final ArrayNode refs = StubServer.MAPPER.createArrayNode();
		final String needle = term.toLowerCase(Locale.US);
		if (files != null && !needle.isEmpty())
		{
			java.util.Arrays.sort(files);
			for (File file : files)
			{
				final JsonNode article = file.getName().endsWith(".json") ? StubServer.readJson(file) : null;
				final String text = article == null ? "" : (article.path("title").asText() + " " + article.path("abstract").asText()
						+ " " + article.path("keywords").toString()).toLowerCase(Locale.US);
				if (text.contains(needle))
				{
					final ObjectNode ref = refs.addObject();
					ref.put("href", "/publication/" + pid + "/article/" + file.getName().replaceAll("\\.json$", ""));
					ref.put("cardTemplate", "standard");
				}
			}
		}
		return page < 1 ? null : elementsPage("/publication/" + pid + "/search/elements?q=" + encode(term) + "&",
				"/publication/" + pid, refs, 20, page);
	}

	/** embed=all: the view's layout, first elements page and card templates inside the view document. */
	private void embedAll(ObjectNode view, String viewPath)
	{
		embedAll(view, viewPath, StubServer.readJson(data(viewPath + "/elements.json")));
	}

	private void embedAll(ObjectNode view, String viewPath, JsonNode list)
	{
		final JsonNode layout = entity(view.path("_links").path("layout").path("href").asText());
		final ObjectNode elements = elementsPage(viewPath + "/elements", list, 1);
		if (layout == null || elements == null)
		{
			return;
		}
		view.set("layout", layout);
		view.set("elements", elements);
		final ArrayNode templates = view.putArray("cardTemplates");
		for (JsonNode link : layout.path("_links").path("cardTemplates"))
		{
			final JsonNode template = entity(link.path("href").asText());
			if (template != null)
			{
				templates.add(template);
			}
		}
	}

	private static String publicationRoot(String path)
	{
		final String[] s = path.substring(1).split("/");
		return "/" + s[0] + "/" + s[1];
	}

	private static String encode(String value)
	{
		try
		{
			return java.net.URLEncoder.encode(value, "UTF-8");
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static int parsePage(String page)
	{
		try
		{
			return page == null ? 1 : Integer.parseInt(page);
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	private static SimpleDateFormat httpDate()
	{
		final SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format;
	}
}
