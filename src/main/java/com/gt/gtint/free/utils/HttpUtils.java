/*
 * Builds the HTTP requests and URLs the app sends to its delivery service. createRequestBuilder
 * stamps each request with the User-Agent, and adds a no-cache header once setIsPreview(true) has
 * been called. The add methods then derive modified copies of built requests, and
 * isContentTypeValid checks the responses. URL building goes through expandTemplates, which cuts a
 * template into literal text and {...} expressions, expands each one with expandExpression, and
 * encodes values with percentEncode. createGetEntityHref feeds it the publication's template along
 * with the project, entity and segment variables.
 */
package com.gt.gtint.free.utils;

import android.os.Build;

import com.google.common.base.Strings;
import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.model.Publication;
import com.gt.gtint.free.model.enums.EntityType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import dagger.Lazy;

/**
 * HTTP helpers: the shared OkHttp client, requests with the app's default headers, the delivery-service hrefs and
 * URI templates (RFC 6570, levels 1 to 3).
 */
@Singleton
public class HttpUtils
{
	/** The query parameter that has the delivery service embed a view's layout, elements and card templates. */
	static final String EMBED_ALL_PARAM = "embed=all";

	/** Used when the publication has no getEntity template (yet); the same variables are offered to that template. */
	static final String DEFAULT_GET_ENTITY_TEMPLATE = "/publication/{publicationId}/{entityType}/{entityName}?deviceSegment={deviceSegment}";

	/**
	 * Characters that percentEncode always copies unchanged.
	 */
	private static final String UNRESERVED = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~";
	/**
	 * Copied unchanged only for the + and # operators.
	 */
	private static final String RESERVED = ":/?#[]@!$&'()*+,;=";

	/** Settings are reached lazily: SettingsService itself needs HttpUtils to be built. */
	private final Lazy<SettingsService> _settingsService;
	/**
	 * One client for the whole app, so all callers share its connection pool and settings.
	 */
	private final OkHttpClient _httpClient = new OkHttpClient();
	/**
	 * volatile so that a change made on one thread is seen by threads building requests. It is
	 * read when a builder is created, so builders made earlier keep their headers.
	 */
	private volatile boolean _isPreview = false;

	@Inject
	public HttpUtils(final Lazy<SettingsService> settingsService)
	{
		_settingsService = settingsService;
	}

	public OkHttpClient getHttpClient()
	{
		return _httpClient;
	}

	/**
	 * A request builder with the default headers: the app's User-Agent, and in preview no-cache, so that unpublished
	 * content is never served from an intermediate cache.
	 */
	public Request.Builder createRequestBuilder()
	{
		final Request.Builder builder = new Request.Builder().header("User-Agent", getUserAgent());
		if (_isPreview)
		{
			builder.header("Cache-Control", "no-cache");
		}
		return builder;
	}

	public void setIsPreview(final boolean isPreview)
	{
		_isPreview = isPreview;
	}

	/**
	 * @return a copy of the request that accepts only the given (versioned) MIME type
	 */
	public Request addMimeType(final Request request, final String mimeType)
	{
		// header replaces any Accept value already on the request; the original request is left
		// unchanged.
		return request.newBuilder().header("Accept", mimeType).build();
	}

	/**
	 * @return a copy of the request made conditional on a change since lastModified (an HTTP date)
	 */
	public Request addIfModifiedSince(final Request request, final String lastModified)
	{
		return request.newBuilder().header("If-Modified-Since", lastModified).build();
	}

	/**
	 * Whether the response's Content-Type is the expected MIME type: the same type (in any letter case), and every
	 * parameter of the expected one (such as "version=2") present with the same value. Other parameters (charset) are
	 * allowed.
	 */
	public boolean isContentTypeValid(final Response response, final String mimeType)
	{
		final String contentType = response.header("Content-Type");
		if (contentType == null || mimeType == null)
		{
			return false;
		}

		// Splitting on ';' puts the type at index 0 and the parameters after it. For example,
		// expected "application/x;version=2" matches "application/X; charset=utf-8; version="2"",
		// because the types are equal ignoring case and the quoted 2 is unquoted before comparing.
		final String[] expected = mimeType.split(";");
		final String[] actual = contentType.split(";");
		if (!expected[0].trim().equalsIgnoreCase(actual[0].trim()))
		{
			return false;
		}

		final Map<String, String> actualParameters = new HashMap<String, String>();
		for (int i = 1; i < actual.length; i++)
		{
			final String[] pair = actual[i].split("=", 2);
			// Parameter names are compared in lower case and values exactly; a parameter without
			// '=' maps to an empty value.
			actualParameters.put(pair[0].trim().toLowerCase(Locale.US), pair.length > 1 ? unquote(pair[1].trim()) : "");
		}
		for (int i = 1; i < expected.length; i++)
		{
			final String[] pair = expected[i].split("=", 2);
			final String value = pair.length > 1 ? unquote(pair[1].trim()) : "";
			// A missing parameter gives null, which never equals the expected value, not even an
			// empty one.
			if (!value.equals(actualParameters.get(pair[0].trim().toLowerCase(Locale.US))))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * @return "name=value&amp;name=value", names and values form-URL-encoded (UTF-8); a null value counts as empty
	 */
	public String encodeUrlParameters(final List<NameValuePair> parameters)
	{
		final StringBuilder sb = new StringBuilder();
		for (NameValuePair parameter : parameters)
		{
			if (sb.length() > 0)
			{
				sb.append('&');
			}
			// URLEncoder form-encodes, so a space becomes '+'; an empty list gives an empty
			// string.
			sb.append(urlEncode(parameter.getName())).append('=').append(urlEncode(Strings.nullToEmpty(parameter.getValue())));
		}
		return sb.toString();
	}

	/**
	 * Expands a URI template (RFC 6570 levels 1 to 3): "{name}" gives the percent-encoded value, "{+name}" keeps
	 * reserved characters, and the "#", ".", "/", ";", "?" and "&amp;" operators build fragments, path segments and query
	 * parts ("{?a,b}" gives "?a=1&amp;b=2"). Undefined variables expand to nothing.
	 */
	public String expandTemplates(final String template, final Map<String, String> vars)
	{
		if (template == null)
		{
			return null;
		}

		final StringBuilder sb = new StringBuilder();
		int index = 0;
		while (index < template.length())
		{
			final int open = template.indexOf('{', index);
			final int close = open < 0 ? -1 : template.indexOf('}', open);
			// An opening brace with no closing one ends the scan, and the rest is copied
			// literally.
			if (close < 0)
			{
				sb.append(template, index, template.length());
				break;
			}
			sb.append(template, index, open);
			// Example: "/a/{id}{?x,y}" with id=5, x=1 and y undefined expands to "/a/5?x=1".
			sb.append(expandExpression(template.substring(open + 1, close), vars));
			index = close + 1;
		}
		return sb.toString();
	}

	/**
	 * Adds the query parameter that has the delivery service embed everything a view needs, unless the href has it.
	 */
	public String includeEmbedAllParam(final String href)
	{
		if (href == null || href.contains(EMBED_ALL_PARAM))
		{
			return href;
		}
		// Appends with '&' when the href already has a query, else with '?', so "/v/a" gives
		// "/v/a?embed=all".
		return href + (href.indexOf('?') >= 0 ? "&" : "?") + EMBED_ALL_PARAM;
	}

	/**
	 * The relative href that gets the latest version of an entity by name, from the publication's getEntity template
	 * (variables publicationId, entityType, entityName, deviceSegment), or {@link #DEFAULT_GET_ENTITY_TEMPLATE} while
	 * the publication has none. The entity type is the lower-case EDS id ("view", "article", "dynamicbanner" ...).
	 */
	public String createGetEntityHref(final EntityType entityType, final String entityName, final String deviceSegment)
	{
		String template = null;
		// Read on every call, so a template that arrives with the publication takes effect from
		// then on.
		final Publication publication = MainApplication.getPublication().getCurrent();
		if (publication != null)
		{
			template = publication.getGetEntityHref();
		}
		if (Strings.isNullOrEmpty(template))
		{
			template = DEFAULT_GET_ENTITY_TEMPLATE;
		}

		final Map<String, String> vars = new HashMap<String, String>();
		vars.put("publicationId", _settingsService.get().getProjectId());
		// Lower-cased with Locale.US, so the result does not depend on the device language.
		vars.put("entityType", entityType.toEdsIdString().toLowerCase(Locale.US));
		vars.put("entityName", entityName);
		vars.put("deviceSegment", deviceSegment);
		return expandTemplates(template, vars);
	}

	private String getUserAgent()
	{
		String version;
		try
		{
			// When the version lookup fails there is still a User-Agent, with "unknown" in its
			// place.
			version = MainApplication.getViewerVersion();
		}
		catch (RuntimeException e)
		{
			version = "unknown";
		}
		// Locale.US keeps the format independent of the device language.
		return String.format(Locale.US, "%s/%s (Android %s; %s)", MainApplication.getAppContext().getPackageName(), version,
			Build.VERSION.RELEASE, Build.MODEL);
	}

	private static String expandExpression(final String expression, final Map<String, String> vars)
	{
		// The defaults describe a plain {name}: comma-separated, no prefix, values fully encoded.
		String names = expression;
		String first = "";
		String separator = ",";
		boolean named = false;
		String ifEmpty = "";
		boolean allowReserved = false;

		// An empty expression "{}" gets operator 0, which matches no case and expands to nothing.
		final char operator = expression.isEmpty() ? 0 : expression.charAt(0);
		switch (operator)
		{
			case '+':
				allowReserved = true;
				break;
			case '#':
				first = "#";
				allowReserved = true;
				break;
			case '.':
				first = ".";
				separator = ".";
				break;
			case '/':
				first = "/";
				separator = "/";
				break;
			case ';':
				first = ";";
				separator = ";";
				named = true;
				break;
			case '?':
				first = "?";
				separator = "&";
				named = true;
				ifEmpty = "=";
				break;
			case '&':
				first = "&";
				separator = "&";
				named = true;
				ifEmpty = "=";
				break;
			default:
				break;
		}
		// Only an operator character is stripped; in a plain expression the first character
		// belongs to the name.
		if ("+#./;?&".indexOf(operator) >= 0 && operator != 0)
		{
			names = expression.substring(1);
		}

		final List<String> parts = new ArrayList<String>();
		for (String name : names.split(","))
		{
			name = name.trim();
			int maxLength = -1;
			// The explode modifier is dropped; with single string values it changes nothing.
			if (name.endsWith("*"))
			{
				name = name.substring(0, name.length() - 1);
			}
			final int colon = name.indexOf(':');
			// A prefix modifier such as name:3 limits the value to its first characters; a length
			// that cannot be parsed means no limit.
			if (colon >= 0)
			{
				try
				{
					maxLength = Integer.parseInt(name.substring(colon + 1));
				}
				catch (NumberFormatException e)
				{
					maxLength = -1;
				}
				name = name.substring(0, colon);
			}

			// A null map or a missing name leaves the variable out entirely, separator included.
			String value = vars != null ? vars.get(name) : null;
			if (value == null)
			{
				continue;
			}
			// The value is cut before encoding, so the limit counts characters, not %XX triplets:
			// "abcdef" with :3 gives "abc".
			if (maxLength >= 0 && value.length() > maxLength)
			{
				value = value.substring(0, maxLength);
			}

			final String encoded = percentEncode(value, allowReserved);
			if (named)
			{
				// Named operators write name=value. An empty value gives "name=" for ? and &, but
				// just "name" for ;.
				parts.add(value.isEmpty() ? name + ifEmpty : name + "=" + encoded);
			}
			else
			{
				parts.add(encoded);
			}
		}

		// When every variable is undefined, even the prefix is dropped, so "{?x}" without x gives
		// an empty string.
		if (parts.isEmpty())
		{
			return "";
		}
		final StringBuilder sb = new StringBuilder(first);
		for (int i = 0; i < parts.size(); i++)
		{
			if (i > 0)
			{
				sb.append(separator);
			}
			sb.append(parts.get(i));
		}
		return sb.toString();
	}

	/**
	 * Percent-encodes (UTF-8) everything but the unreserved characters; with allowReserved also the reserved
	 * characters and existing %XX triplets are kept.
	 */
	private static String percentEncode(final String value, final boolean allowReserved)
	{
		final StringBuilder sb = new StringBuilder();
		final byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < bytes.length; i++)
		{
			// Bytes are handled one at a time, so a multi-byte UTF-8 character becomes one triplet
			// per byte: é gives %C3%A9.
			final int b = bytes[i] & 0xff;
			final char c = (char)b;
			if (b < 0x80 && (UNRESERVED.indexOf(c) >= 0 || (allowReserved && RESERVED.indexOf(c) >= 0)))
			{
				sb.append(c);
			}
			else if (allowReserved && c == '%' && i + 2 < bytes.length && isHex(bytes[i + 1]) && isHex(bytes[i + 2]))
			{
				// An existing triplet such as %2F is kept only when two hex digits follow, so +
				// and # expansions do not encode it twice.
				sb.append(c);
			}
			else
			{
				// Everything else, including a lone %, becomes %XX in upper-case hex; a space
				// gives %20.
				sb.append('%').append(String.format(Locale.US, "%02X", b));
			}
		}
		return sb.toString();
	}

	private static boolean isHex(final byte b)
	{
		return (b >= '0' && b <= '9') || (b >= 'a' && b <= 'f') || (b >= 'A' && b <= 'F');
	}

	private static String unquote(final String value)
	{
		// Only a value wrapped in double quotes at both ends is stripped; a single quote character
		// stays as it is.
		if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\""))
		{
			return value.substring(1, value.length() - 1);
		}
		return value;
	}

	private static String urlEncode(final String value)
	{
		try
		{
			// UTF-8 is always supported, so this checked exception can only be rethrown as an
			// unchecked one.
			return URLEncoder.encode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
