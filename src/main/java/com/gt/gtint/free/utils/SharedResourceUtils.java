package com.gt.gtint.free.utils;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.ContentElement;
import com.gt.gtint.free.model.DynamicContent;
import com.gt.gtint.free.model.SharedResource;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.model.joins.DynamicContentSharedResource;
import com.gt.gtint.free.model.joins.UnversionedReference;
import com.gt.gtint.free.model.vo.ManifestJsonDescriptor;
import com.gt.gtint.free.model.vo.Resource;
import com.gt.gtint.free.operation.purge.PurgeManager;
import com.gt.gtint.free.signal.collection.ISignalingPagedChunk;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SharedResourceUtils
{
    private final SettingsService _settingsService;

    @Inject
    public SharedResourceUtils(SettingsService settingsService)
    {
        super();
        _settingsService = settingsService;
    }

    /**
     * Returns an updated uri based on the mapping of the shared resource.
     *
     * @param dynamicContent The dynamic content
     * @param sharedResources The shared resources of the content
     * @param uri Uri of an asset that refers to a shared resource
     *
     * @return Uri pointing to correct location
     */
    public Uri convertSharedResourceUri(DynamicContent dynamicContent,
            Map<String, SharedResource> sharedResources, Uri uri) {
        // Only file uris can point into a shared resource's symbolic link location, so any other
        // scheme is returned unchanged.
        if(UriUtils.isFileUri(uri)) {
            List<DynamicContentSharedResource> resources = dynamicContent.getSharedResources();
            if (resources != null && !resources.isEmpty() && sharedResources != null && !sharedResources.isEmpty()) {
                String uriString = uri.toString();
                for(DynamicContentSharedResource sharedResource : resources) {
                    Uri sharedResourceFrom = Uri.fromFile(sharedResource.getSymbolicLinkFrom());
                    String collectionSharedResourceEntityId = sharedResource.getSharedResource().getEntityId();
                    SharedResource collectionSharedResource = sharedResources.get(collectionSharedResourceEntityId);
                    // A shared resource missing from the map is logged and skipped, so the uri can
                    // still match a later entry.
                    if (collectionSharedResource == null) {
                        DpsLog.e(DpsLogCategory.SHARED_RESOURCE,
                                "Failed to find a shared resource matching entity id \"%s\" for dynamicContent \"%s\"",
                                collectionSharedResourceEntityId, dynamicContent.getEntityId());
                        continue;
                    }
                    Uri sharedResourceTo = Uri.fromFile(collectionSharedResource.getSymbolicLinkTo());
                    // The prefix test makes sure only a uri that starts with the link source is
                    // rewritten. The first matching resource wins, and the loop stops after one
                    // rewrite.
                    if (uriString.startsWith(sharedResourceFrom.toString())) {
                        uriString = uriString.replace(sharedResourceFrom.toString(), sharedResourceTo.toString());
                        uri = Uri.parse(uriString);
                        break;
                    }
                }
            }
        }

        return uri;
    }

    /**
     * Gets the remote file's mime type
     * @param fileUrl the http representation uri
     * @return
     * The mime type of the given remote file or null if unknown.
     */
    public String getMimeType(String fileUrl) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(fileUrl);

        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Creates a symbolic link resource definition from a sharedResource
     *
     * @param resource a Resource with an href that points to a remote file
     * @return a new File pointing to the File where the symbolic definition
     * is located or null if it cant be created
     */
    public File createSymbolicLinkFrom(Resource resource) {
        File symbolicLinkFrom;
        try {
            Uri deliveryUri = Uri.parse(_settingsService.createDeliveryUrl(resource.href));
            String fileName = deliveryUri.getLastPathSegment();

            // A null argument asks for the application's root external files directory, which is
            // also the location StorageLocation treats as internal.
            File destinationRootDir = MainApplication.getAppContext().getExternalFilesDir(null);
            symbolicLinkFrom = new File(destinationRootDir, fileName);

        } catch (IOException e) {
            symbolicLinkFrom = null;
        }
        return symbolicLinkFrom;
    }

    /**
     * An update is needed when the shared resource objects were never downloaded or no manifest
     * exists. Otherwise it depends on whether any reference wants an auto update.
     */
    public boolean shouldUpdateManifestJson(DynamicContent dynamicContent) {
        if (!dynamicContent.isDownloaded(DynamicContent.DownloadPart.SHARED_RESOURCE_OBJECTS) ||
                dynamicContent.getManifestJson() == null) {
            return true;
        }
        return shouldTrySharedResourceUpdate(dynamicContent);
    }

    public boolean shouldTrySharedResourceUpdate(DynamicContent dynamicContent) {
        boolean shouldTry = false;
        ManifestJsonDescriptor manifestJson = dynamicContent.getManifestJson();
        // This assumes a manifest json is present. shouldUpdateManifestJson checks that before
        // calling here, but a direct caller with no manifest gets a NullPointerException.
        for (DynamicContentSharedResource sharedResource : manifestJson.sharedResourcesMap.values()) {
            if (sharedResource.getSharedResource().shouldTryAutoUpdate()) {
                shouldTry = true;
                break;
            }
        }
        return shouldTry;
    }

    /**
     * A set is used so that a shared resource referenced by several articles is reported once.
     * Elements are read from clones of the chunk lists.
     */
    public Set<UnversionedReference<SharedResource>> getSharedResourcesInCollection(Collection collection) {
        Set<UnversionedReference<SharedResource>> references = new HashSet<>();
        List<ISignalingPagedChunk> chunks = collection.getChunks().getChunks();
        for (ISignalingPagedChunk chunk : chunks) {
            List<CollectionElement> elements = chunk.getElementsClone();
            for (CollectionElement element : elements) {
                ContentElement contentElement = element.getContentElement();
                if (contentElement instanceof DynamicContent) {
                    DynamicContent content = (DynamicContent)contentElement;
                    List<DynamicContentSharedResource> sharedResources = content.getSharedResources();
                    if(sharedResources != null) {
                        for (DynamicContentSharedResource sharedResourcesPKey : sharedResources) {
                            references.add(sharedResourcesPKey.getSharedResource());
                        }
                    }
                }
            }
        }
        return references;
    }

    /**
     * Collects the shared resource versions referenced by a manifest json object and
     * registers them as blocked from purging.
     * @param manifestJson The descriptor
     * @param purgeBlocker Blocker for purging shared resources
     * @param autoUpdate Wheter to update the references
     * @param purgeManager Manager the purge blockers are registered with
     * @return The shared resources to use, or null if not all of them are installed yet.
     */
    public List<SharedResource> getInstalledSharedResources(ManifestJsonDescriptor manifestJson,
                                                          Object purgeBlocker, boolean autoUpdate, PurgeManager purgeManager) {
        boolean safeToShow = true;
        List<SharedResource> installedSharedResources = new ArrayList<>();

        // Make sure that at least all current shared resources are there
        if (manifestJson != null) {
            for (DynamicContentSharedResource dynamicContentSharedResource : manifestJson.sharedResourcesMap.values()) {
                UnversionedReference<SharedResource> ref = dynamicContentSharedResource.getSharedResource();

                // While an auto update is pending, the latest version is not installed yet. No
                // blocker is registered for this entry, and the whole result becomes unusable.
                if (autoUpdate && ref.shouldTryAutoUpdate()) {
                    // not safe untile ref.getLatest is installed
                    safeToShow = false;
                    // don't bother with the blocker as the shared resources are being updated
                } else {
                    SharedResource sharedResourceVersion = ref.getLatest();
                    // Not safe until the latest version is known and installed.
                    if (sharedResourceVersion == null) {
                        safeToShow = false;
                        continue;
                    }
                    // Without auto update, an installed current version is used in place of a
                    // latest version that is not installed yet. This lets content show while the
                    // newer version downloads.
                    if (!autoUpdate && !sharedResourceVersion.isInstalled()
                            && ref.getCurrent().isInstalled()) {
                        sharedResourceVersion = ref.getCurrent();
                    }
                    // A blocker is registered before the install check. This way the cleanup below
                    // can release every registered entry uniformly.
                    purgeManager.registerPurgeBlocker(sharedResourceVersion,
                            purgeBlocker, false);
                    installedSharedResources.add(sharedResourceVersion);
                    if (!sharedResourceVersion.isInstalled()) {
                        safeToShow = false;
                    }
                }

                if(!safeToShow) {
                    // no point continuing to iterate
                    break;
                }

            }
            // Any entry that cannot be used causes the blockers registered so far to be released,
            // and null is returned. A null manifest instead yields an empty list.
            if (!safeToShow) {
                // release the blockers again, the resources can't be used yet
                for (SharedResource sharedResource : installedSharedResources) {
                    purgeManager.unregisterPurgeBlocker(sharedResource, purgeBlocker, false, false);
                }
                installedSharedResources = null;
            }

        }
        return installedSharedResources;
    }

}
