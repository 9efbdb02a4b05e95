/*
 * Parses a manifest.json into a ManifestJsonDescriptor by reading the whole stream as a Jackson
 * tree and walking its two optional arrays. Each entry of "resources" goes into a map keyed by
 * href, each entry of "sharedResources" into a list in document order, and both go through the
 * same entry reader, which requires an href. A read failure or a root that is not an object
 * becomes an ArticleReaderException, and the stream is closed whatever happens.
 */
package com.gt.gtint.free.articlemodel.parser;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.vo.ManifestJsonDescriptor;
import com.gt.gtint.free.model.vo.Resource;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads a manifest.json, both that of an article or dynamic banner package and that of a shared
 * resource:
 *
 *   {
 *     "resources": [
 *       { "href": "index.html", "md5": "9e107d9d372bb6826bd81d3542a419d6", "length": 2048 },
 *       ...
 *     ],
 *     "sharedResources": [
 *       { "href": "/publication/pub1/sharedResources/fonts" },
 *       ...
 *     ]
 *   }
 *
 * Both arrays are optional. A resource href is the path of the file (for a shared resource, the
 * full delivery path, which starts with the shared resource's own href); a shared resource href
 * is the delivery path of the shared resource's pointer ({"href": ..., "latest": ...}). md5 and
 * length (bytes) are optional.
 */
@Singleton
public class ManifestJsonReader
{
	/**
	 * Built once and reused by every call of this singleton.
	 */
	private final ObjectMapper _objectMapper = new ObjectMapper();

	@Inject
	public ManifestJsonReader()
	{
	}

	/**
	 * Returns the resources keyed by href and the shared resources in document order; the stream
	 * is closed.
	 */
	public ManifestJsonDescriptor readManifestJson(InputStream manifestJson) throws ArticleReaderException
	{
		final ManifestJsonDescriptor descriptor = new ManifestJsonDescriptor();
		try
		{
			final JsonNode root = _objectMapper.readTree(manifestJson);
			// An empty stream can yield null from readTree, and an array or scalar root is refused
			// as well; this exception is not an IOException, so it passes the catch below
			// unchanged.
			if (root == null || !root.isObject())
			{
				throw new ArticleReaderException("The manifest json is not an object");
			}
			// path gives a missing node rather than null for an absent key, and iterating it
			// yields nothing, so an absent array simply adds no entries.
			for (JsonNode node : root.path("resources"))
			{
				final Resource resource = readResource(node);
				// When an href repeats, the later resource replaces the earlier one.
				descriptor.resources.put(resource.href, resource);
			}
			for (JsonNode node : root.path("sharedResources"))
			{
				descriptor.sharedResources.add(readResource(node));
			}
		}
		catch (IOException e)
		{
			throw new ArticleReaderException("Failed to read manifest json", e);
		}
		finally
		{
			AbstractArticleXmlReader.closeQuietly(manifestJson);
		}

		DpsLog.d(DpsLogCategory.PARSING, "Read manifest json: %d resources, %d shared resources", descriptor.resources.size(), descriptor.sharedResources.size());
		return descriptor;
	}

	private static Resource readResource(JsonNode node) throws ArticleReaderException
	{
		// asText(null) returns null when href is absent, so a missing and an empty href both fail
		// below.
		final String href = node.path("href").asText(null);
		if (href == null || href.isEmpty())
		{
			throw new ArticleReaderException("A manifest json resource needs an href: " + node);
		}
		// md5 stays null and length 0 when absent; a length that does not read as a number also
		// falls back to 0.
		return new Resource(href, node.path("md5").asText(null), node.path("length").asLong(0));
	}
}
