/*
 * GlideUrl for a down-sampled image that also carries its ContentElement and the full-size image
 * URL, so the fetcher can look for either version in local storage.
 */
package com.gt.gtint.free.glide;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.gt.gtint.free.model.ContentElement;

public class DpsGlideUrl extends GlideUrl {

    private final ContentElement _contentElement;
    private final String _originalUrl;

    public DpsGlideUrl(ContentElement contentElement, String downSampledUrl, String originalUrl) {
        super(downSampledUrl, Headers.DEFAULT);
        _contentElement = contentElement;
        _originalUrl = originalUrl;
    }

    public ContentElement getContentElement() {
        return _contentElement;
    }

    /**
     * Builds a throwaway GlideUrl for the original URL only to reuse Glide's cache-key derivation;
     * returns null when no original URL was given, which makes the fetcher skip its second disk
     * lookup.
     */
    public String getOriginalCacheKey(){
        String cacheKey;
        if (_originalUrl != null) {
            GlideUrl origGlideUrl = new GlideUrl(_originalUrl, Headers.DEFAULT);
            cacheKey = origGlideUrl.getCacheKey();
        } else {
            cacheKey = null;
        }
        return cacheKey;
    }
}
