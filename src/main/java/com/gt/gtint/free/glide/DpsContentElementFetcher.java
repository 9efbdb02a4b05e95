/*
 * Glide data fetcher that serves an image stream for a DpsGlideUrl, preferring a file already
 * stored under the content element's root directory and otherwise downloading it with
 * DpsOkHttpFetcher. loadData turns the URL's cache key into a safe file name and checks whether
 * that file exists. If it does not, loadData tries the name derived from the original URL's key.
 * Whichever stream it opens is kept in a field so cleanup can close or release it afterwards.
 */
package com.gt.gtint.free.glide;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.signature.EmptySignature;
import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.ContentElement;
import com.gt.gtint.free.model.FilteredCollection;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;

public class DpsContentElementFetcher implements DataFetcher<InputStream> {

    @Inject DpsSafeKeyGenerator _safeKeyGenerator;

    private FileInputStream _fileInputStream = null;
    private DpsOkHttpFetcher _okHttpFetcher = null;
    private final DpsGlideUrl _url;

    public DpsContentElementFetcher(DpsGlideUrl url) {
        super();
        _url = url;

        // Injection happens in the constructor so _safeKeyGenerator is set before Glide calls
        // loadData; this requires the application graph to exist already.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        DpsOriginalKey cacheKey = new DpsOriginalKey(_url.getCacheKey(), EmptySignature.obtain());
        String safeKey = _safeKeyGenerator.getSafeKey(cacheKey);
        ContentElement contentElement = _url.getContentElement();

        // Only Collection elements are looked up on disk; any other type is logged and falls
        // through to the network fetch below.
        if (contentElement instanceof Collection){
            File result = loadFromLocalStorage(contentElement, safeKey);

            // When the down-sampled file is missing, this falls back to the file named after the
            // original URL's key, but only when the URL carries an original URL.
            if (result == null && _url.getOriginalCacheKey() != null) {
                DpsOriginalKey origCacheKey = new DpsOriginalKey(_url.getOriginalCacheKey(), EmptySignature.obtain());
                String origSafeKey = _safeKeyGenerator.getSafeKey(origCacheKey);
                result = loadFromLocalStorage(contentElement, origSafeKey);
            }

            if (result != null) {
                // We have the media in our Pinned Local Storage, simply open the file stream and return.
                DpsLog.v(DpsLogCategory.PINNING, "DpsContentElementFetcher: contentElement is loaded from disk");
                _fileInputStream = new FileInputStream(result);
                return _fileInputStream;
            }
        } else {
            DpsLog.e(DpsLogCategory.PINNING, "DpsContentElementFetcher invalid contentElement type");
        }

        // Reached when no local file was found or the element is not a Collection; the network
        // fetcher is kept in a field so cleanup can release it.
        _okHttpFetcher = new DpsOkHttpFetcher(_url);
        return _okHttpFetcher.loadData(priority);
    }

    @Override
    public void cleanup() {
        // Cleanup our local storage stream, if necessary.
        if (_fileInputStream != null) {
            try {
                // A failure while closing is ignored because the stream is discarded either way;
                // nulling both fields lets cleanup run more than once without closing anything
                // twice.
                _fileInputStream.close();
            } catch (IOException e) {
                // NOOP
            }
            _fileInputStream = null;
        }

        // Clean up the cached references for the fallback OkHttp network fetcher.
        if (_okHttpFetcher != null) {
            _okHttpFetcher.cleanup();
            _okHttpFetcher = null;
        }
    }

    @Override
    public String getId() {
        return _url.getCacheKey();
    }

    @Override
    public void cancel() {
    }

    /**
     * Returns the file named fileName under the collection's root, or null when it does not exist;
     * the element must be a FilteredCollection, or the cast throws ClassCastException.
     */
    private File loadFromLocalStorage(ContentElement contentElement, String fileName) {
        File result = new File(((FilteredCollection)contentElement).getRoot(), fileName);
        if (!result.exists()) {
            result = null;
        }
        return result;
    }
}
