/*
 * Resolves every shared resource listed in a content item's manifest to a stored shared-resource
 * entity and a join row linking it to that content, fetching version descriptors over HTTP when
 * needed. doWork first takes the manifest descriptor from the content item, or reads manifest.json
 * under its root. For each resource it looks for a known join, decides whether a refresh is
 * needed, and if so requests the version descriptor and possibly the latest version's headers. It
 * then persists the entity and creates a missing join under a lock chosen by content type. The
 * injected fields are all dereferenced in doWork, so injection must happen before it runs.
 */
package com.gt.gtint.free.operation.download;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.gt.gtint.free.ViewerExceptionCode;
import com.gt.gtint.free.articlemodel.parser.ManifestJsonReader;
import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.DynamicBanner;
import com.gt.gtint.free.model.DynamicContent;
import com.gt.gtint.free.model.SharedResource;
import com.gt.gtint.free.model.factory.EntityFactory;
import com.gt.gtint.free.model.joins.ArticleSharedResource;
import com.gt.gtint.free.model.joins.DynamicBannerSharedResource;
import com.gt.gtint.free.model.joins.DynamicContentSharedResource;
import com.gt.gtint.free.model.joins.UnversionedReference;
import com.gt.gtint.free.model.vo.LinkDescriptor;
import com.gt.gtint.free.model.vo.ManifestJsonDescriptor;
import com.gt.gtint.free.model.vo.Resource;
import com.gt.gtint.free.model.vo.SharedResourceDescriptor;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationProgress;
import com.gt.gtint.free.operation.exceptions.DistributionException;
import com.gt.gtint.free.operation.purge.PurgeManager;
import com.gt.gtint.free.utils.FileUtils;
import com.gt.gtint.free.utils.HttpUtils;
import com.gt.gtint.free.utils.NetworkUtils;
import com.gt.gtint.free.utils.SharedResourceUtils;
import com.gt.gtint.free.utils.factories.StreamFactory;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class ManifestJsonParseOperation extends Operation<OperationProgress>
{
	@Inject HttpUtils _httpUtils;
	@Inject SettingsService _settingsService;
	@Inject EntityFactory _entityFactory;
	@Inject PurgeManager _purgeManager;
	@Inject SharedResourceUtils _sharedResourceUtils;
	@Inject NetworkUtils _networkUtils;

	/**
	 * The content item being parsed; whether it is an Article or a DynamicBanner decides which
	 * join entity and which database lock are used.
	 */
	private final DynamicContent _dynamicContent;
	private final FileUtils _fileUtils;
	private final StreamFactory _streamFactory;
	private final ManifestJsonReader _manifestJsonReader;

	public ManifestJsonParseOperation(DynamicContent dynamicContent, FileUtils fileUtils, StreamFactory streamFactory, ManifestJsonReader manifestJsonReader)
	{
		super(false);
		_dynamicContent = dynamicContent;
		_fileUtils = fileUtils;
		_streamFactory = streamFactory;
		_manifestJsonReader = manifestJsonReader;
	}

	@Override
	public void doWork() throws Throwable
	{
		String basePath = _dynamicContent.getRoot().getAbsolutePath();
		DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning manifest json parse for dynamicContent %s at path %s", _dynamicContent.getId(), basePath);
		ManifestJsonDescriptor jsonDescriptor;
		// A manifest already held by the content item is reused; only when it is absent is
		// manifest.json read from disk under the content root.
		if(_dynamicContent.getManifestJson() == null)
		{
			File manifestJsonFile = _fileUtils.createFile(basePath + File.separatorChar + "manifest.json");
			InputStream isManifestJson = _streamFactory.createFileInputStream(manifestJsonFile);
			jsonDescriptor = _manifestJsonReader.readManifestJson(isManifestJson);
		}
		else
		{
			jsonDescriptor = _dynamicContent.getManifestJson();
		}

		// Network state is read once, so every resource in this run shares the same online
		// decision.
		boolean isOnline = _networkUtils.isOnline();

		DynamicContentSharedResource contentSharedResource;
		SharedResource sharedResource;
		UnversionedReference<SharedResource> reference;
		Request request;
		OkHttpClient client;
		Response response;
		ResponseBody body;
		SharedResourceDescriptor descriptor;
		JsonNode root;
		String href, latest, link;
		// Joins already stored for this content, searched once by symbolic-link path and again by
		// shared-resource entity id.
		List<DynamicContentSharedResource> contentSharedResources = _dynamicContent.getSharedResources();
		for(Resource resource : jsonDescriptor.sharedResources)
		{
			// When the manifest's map has no join for this resource, the resource's symbolic-link
			// file is compared with each stored join's, and the first match is recorded.
			if(!jsonDescriptor.sharedResourcesMap.containsKey(resource))
			{
				File symbolicLinkFrom = _sharedResourceUtils.createSymbolicLinkFrom(resource);
				for(DynamicContentSharedResource lcd : contentSharedResources)
				{
					if(symbolicLinkFrom.equals(lcd.getSymbolicLinkFrom()))
					{
						jsonDescriptor.sharedResourcesMap.put(resource, lcd);
						break;
					}
				}
			}

			// A null reference means this content has no join for the resource yet.
			if(jsonDescriptor.sharedResourcesMap.containsKey(resource))
			{
				reference = jsonDescriptor.sharedResourcesMap.get(resource).getSharedResource();
			}
			else
			{
				reference = null;
			}

			// A resource is refreshed when it has no reference or its reference is flagged for
			// auto-update; otherwise it is only logged. An unknown resource is requested whether
			// or not the device is online.
			if(reference == null || reference.shouldTryAutoUpdate())
			{
				if(reference != null)
				{
					if(!isOnline)
					{
						// offline: keep using the cached version of an already known shared resource
						DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Shared resource needs to be updated. However, we're not online and will use the cached version. %s", reference.getEntityId());
						continue;
					}

					DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "We're online and the shared resource needs updating. Attempting update. %s", reference.getEntityId());
				}

				//make a new request to get the shared resource version descriptor
				request = _httpUtils.createRequestBuilder().url(_settingsService.createDeliveryUrl(resource.href)).build();
				client = _httpUtils.getHttpClient();
				response = client.newCall(request).execute();
				body = response.body();
				// This finally closes the first response body on every exit, including the thrown
				// DistributionException and IllegalArgumentException.
				try
				{
					if(!response.isSuccessful())
					{
						throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "Invalid response", null, request.url(), response.code());
					}

					// parse version descriptor response
					descriptor = new SharedResourceDescriptor();
					// The descriptor JSON is read for a required "href" and an optional "latest"
					// field.
					root = new ObjectMapper().readTree(body.byteStream());
					href = root.get("href").asText();

					latest = null;
					JsonNode latestNode = root.get("latest");
					if(latestNode != null)
					{
						latest = latestNode.asText();
					}

					// if there isn't a latest link, just continue with the requested version
					if(latest == null)
					{
						DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Symlink file was missing the latest link. This can happen for content that has never been updated. %s", href);

						// Without a latest link, the requested version serves as both its own self
						// link and its entity id.
						descriptor.selfHref = href;
						descriptor.entityId = href;

						// placeholder value, the real last modified date is unknown
						descriptor.lastModified = "unknown";
					}
					else
					{
						// With a latest link, the entity id is the latest link, and a second
						// request is made only to read that version's headers.
						descriptor.entityId = latest;

						// then request the latest version to read its headers
						HashMap<String, LinkDescriptor> map = new HashMap<String, LinkDescriptor>();
						LinkDescriptor linkDescriptor = new LinkDescriptor();
						linkDescriptor.href = latest;
						linkDescriptor.name = "latest";
						map.put("latestVersion", linkDescriptor);

						descriptor.links = map;

						request = _httpUtils.createRequestBuilder().url(_settingsService.createDeliveryUrl(latest)).build();
						client = _httpUtils.getHttpClient();
						response = client.newCall(request).execute();
						try
						{
							if(!response.isSuccessful())
							{
								throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "Invalid response", null, request.url(), response.code());
							}

							descriptor.lastModified = response.header("Last-Modified", null);

							link = response.header("Link", null);
							// selfHref is the Link header from its second character up to the last
							// "manifest.json": for "<a/b/manifest.json>; rel=x" the index is 5, so
							// substring(1, 5) gives "a/b/".
							int manifestIndex = link.lastIndexOf("manifest.json");
							descriptor.selfHref = link.substring(1, manifestIndex);

							DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Shared resource lastModified:%s, href:%s, latest:%s, Link:%s, selfHref:%s", descriptor.lastModified, href, latest, link, descriptor.selfHref);
						}
						finally
						{
							// The second response has its own finally because the variable was
							// reassigned; the first body is still closed by the outer finally.
							ResponseBody latestVersionRequestBody = response.body();
							if(latestVersionRequestBody != null)
							{
								try{ latestVersionRequestBody.close(); }catch (IOException ignored) {}
							}
						}
					}

					descriptor.publicationId = _dynamicContent.getPublication().getEntityId();

					// The entity is looked up or created from the descriptor, and its
					// last-modified value is overwritten only when it differs.
					sharedResource = _entityFactory.getOrCreateSharedResource(descriptor);

					String lastModified = sharedResource.getLastModified();
					if(lastModified == null || !lastModified.equals(descriptor.lastModified))
					{
						sharedResource.setLastModified(descriptor.lastModified);
					}
					sharedResource.persist();

					// An existing reference is pointed at the fetched version and its auto-update
					// flag is cleared, so later runs skip it until the flag is set again.
					if(reference != null)
					{
						reference.setLatest(sharedResource);
						reference.setTryAutoUpdate(false);
						reference.persist();
					}

					// An unsupported content type throws here, after the shared resource has
					// already been persisted but before any join is touched.
					Object databaseLock;
					if(_dynamicContent instanceof Article)
					{
						databaseLock = ArticleSharedResource.DATABASE_LOCK;
					}
					else if(_dynamicContent instanceof DynamicBanner)
					{
						databaseLock = DynamicBannerSharedResource.DATABASE_LOCK;
					}
					else
					{
						throw new IllegalArgumentException("Unsupported content type: " + _dynamicContent.getClass().getSimpleName());
					}

					synchronized(databaseLock)
					{
						// the link between this shared resource and the content has already been created for this version
						for(DynamicContentSharedResource lcd : contentSharedResources)
						{
							if(sharedResource.getEntityId().equals(lcd.getSharedResource().getEntityId()))
							{
								jsonDescriptor.sharedResourcesMap.put(resource, lcd);
							}
						}

						// A join is created only when none matched; a brand-new resource first
						// gets an unversioned reference keyed by the fetched entity id.
						if(!jsonDescriptor.sharedResourcesMap.containsKey(resource))
						{
							if(reference == null)
							{
								reference = _entityFactory.getOrCreateUnversionedReference(sharedResource.getEntityId(), sharedResource);
								reference.setLatest(sharedResource);
							}
							if(_dynamicContent instanceof Article)
							{
								contentSharedResource = _entityFactory.createArticleSharedResource((Article) _dynamicContent, resource, reference);
							}
							else if(_dynamicContent instanceof DynamicBanner)
							{
								contentSharedResource = _entityFactory.createDynamicBannerSharedResource((DynamicBanner) _dynamicContent, resource, reference);
							}
							else
							{
								throw new IllegalArgumentException("Unsupported content type: " + _dynamicContent.getClass().getSimpleName());
							}
							contentSharedResource.persist();
							jsonDescriptor.sharedResourcesMap.put(resource, contentSharedResource);
						}
					}
				}
				finally
				{
					if(body != null)
					{
						try{ body.close(); }catch (IOException ignored) {}
					}
				}
			}
			else
			{
				DpsLog.v(DpsLogCategory.SHARED_RESOURCE, "Shared resource does not need an update: %s", reference.getEntityId());
			}
		}

		// Storing the freshly read descriptor lets later runs skip reading manifest.json from
		// disk.
		if(_dynamicContent.getManifestJson() == null)
		{
			// we have now parsed and stored the manifest file in memory
			_dynamicContent.setManifestJson(jsonDescriptor);
		}

		// update the purge blockers for the shared resources used by this content item
		_purgeManager.updateSharedResourcePurgeBlockers(_dynamicContent);

		DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Completed manifest json parse for dynamicContent %s at path %s", _dynamicContent.getId(), basePath);
	}

	@Override
	public String getThreadDescription()
	{
		// The content id names the thread that runs this operation.
		return _dynamicContent.getId();
	}
}
