/*
 * Bundles what one piece of dynamic content needs when shown: its collection element, the content
 * itself, and the collection's shared resources indexed by entity id. It also settles once, at
 * construction, whether web view caching may be used.
 */
package com.gt.gtint.free.collectionview;

import android.os.Build;

import com.gt.gtint.free.model.DynamicContent;
import com.gt.gtint.free.model.SharedResource;
import com.gt.gtint.free.model.joins.CollectionElement;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicContentContext {
    private final CollectionElement _collectionElement;
    private final DynamicContent _dynamicContent;
    private final Map<String, SharedResource> _sharedResources;
    private final boolean _enableWebViewCaching;

    public DynamicContentContext(CollectionElement collectionElement, DynamicContent content, List<SharedResource> allCollectionSharedResources) {
        _collectionElement = collectionElement;
        _dynamicContent = content;

        // Builds the id-to-resource index; a later resource with the same entity id replaces an
        // earlier one, and a null list throws NullPointerException in the loop.
        Map<String, SharedResource> sharedResourcesToLoad = new HashMap<String, SharedResource>();
        for (SharedResource sharedResource : allCollectionSharedResources) {
            sharedResourcesToLoad.put(sharedResource.getEntityId(), sharedResource);
        }
        _sharedResources = sharedResourcesToLoad;

        // Caching is on when there are no shared resources or the device runs Lollipop or later;
        // for example two shared resources on API 19 turn it off, while the same two on API 21
        // leave it on.
        _enableWebViewCaching = _sharedResources == null || _sharedResources.isEmpty() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public CollectionElement getCollectionElement() {
        return _collectionElement;
    }

    public DynamicContent getDynamicContent() {
        return _dynamicContent;
    }

    public Map<String, SharedResource> getSharedResources() {
        return _sharedResources;
    }

    public boolean isWebViewCachingEnabled() {
        return _enableWebViewCaching;
    }
}
