/*
 * Downloads every resource listed in a DynamicContent's manifest and, once the article and overlay
 * xml files are on disk, parses them on a background executor into an ArticleDescriptor. The
 * startDownloads hook queues those two xml files ahead of the rest, unless the content is a
 * Jupiter HTML article. Each time a download succeeds, onDownloadTaskSuccess checks again whether
 * parsing can begin. A CountDownLatch, created at most once under the object lock, links the
 * background parse to doWork, which waits on it after the parent's work and then applies the
 * result or fails the operation. onOperationSuccess marks both download parts done and persists
 * them, while onOperationFailure sends a client error event.
 */
package com.gt.gtint.free.operation.download;

import com.gt.gtint.free.articlemodel.Asset;
import com.gt.gtint.free.articlemodel.AudioOverlay;
import com.gt.gtint.free.articlemodel.ButtonOverlay;
import com.gt.gtint.free.articlemodel.HyperlinkOverlay;
import com.gt.gtint.free.articlemodel.ImageOverlay;
import com.gt.gtint.free.articlemodel.ImagePanOverlay;
import com.gt.gtint.free.articlemodel.ImageSequenceOverlay;
import com.gt.gtint.free.articlemodel.MultiStateOverlay;
import com.gt.gtint.free.articlemodel.Overlay;
import com.gt.gtint.free.articlemodel.ScrollableFrameOverlay;
import com.gt.gtint.free.articlemodel.VideoOverlay;
import com.gt.gtint.free.articlemodel.parser.ArticleReaderException;
import com.gt.gtint.free.articlemodel.parser.ArticleXmlReader;
import com.gt.gtint.free.articlemodel.parser.FolioXmlReader;
import com.gt.gtint.free.chrome.ChromeCustomization;
import com.gt.gtint.free.collectionview.controller.ArticleViewUtils;
import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.downloadmanager.DpsDownloadManager;
import com.gt.gtint.free.downloadmanager.DpsDownloadTask;
import com.gt.gtint.free.downloadmanager.DpsDownloadTaskStatus;
import com.gt.gtint.free.logging.LoggingService;
import com.gt.gtint.free.logging.LoggingService.ClientEvent;
import com.gt.gtint.free.logging.LoggingService.ClientEventErrorType;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.DynamicBanner;
import com.gt.gtint.free.model.DynamicContent;
import com.gt.gtint.free.model.Tile;
import com.gt.gtint.free.model.vo.ArticleDescriptor;
import com.gt.gtint.free.model.vo.DynamicContentManifestDescriptor;
import com.gt.gtint.free.model.vo.Resource;
import com.gt.gtint.free.operation.FileListDownloadOperation;
import com.gt.gtint.free.operation.OperationState;
import com.gt.gtint.free.utils.FileUtils;
import com.gt.gtint.free.utils.FontUtils;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;
import com.gt.gtint.free.utils.factories.StreamFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.PriorityQueue;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

import static com.gt.gtint.free.debug.log.DpsLogCategory.CONTENT_DOWNLOAD;
import static com.gt.gtint.free.debug.log.DpsLogCategory.CONTENT_PROCESSING;
import static com.gt.gtint.free.model.DynamicContent.DownloadPart.ARTICLE_AND_OVERLAYS_XML;
import static com.gt.gtint.free.model.DynamicContent.DownloadPart.PRE_DOWNLOADED_ASSETS;

/**
 * Subclass of AbstractDynamicContentDownloadOperation (Template Method pattern)
 *
 */
public class DynamicContentDownloadAndParseOperation extends AbstractDynamicContentDownloadOperation {
    /**
     * These four fields are package-visible so members injection can assign them; they are null
     * until injection runs, and the constructor does not touch them.
     */
    @Inject BackgroundExecutor _executor;
    @Inject LoggingService _loggingService;
    @Inject ChromeCustomization _chromeCustomization;
    @Inject FontUtils _fontUtils;

    private final FileUtils _fileUtils;
    private final StreamFactory _streamFactory;
    private final ArticleXmlReader _articleXmlReader;
    private final FolioXmlReader _folioXmlReader;

    /**
     * Working copy of the manifest's resources, keyed the same way asset sources are written;
     * after a Jupiter parse it holds only the entries no tile or overlay references.
     */
    private final HashMap<String, Resource> _resources = new HashMap<>();

    /**
     * Evaluated once in the constructor; when true, neither xml task is ever started and both task
     * fields stay null.
     */
    private final boolean _isJupiterHtmlArticle;

    /**
     * A null task means this operation never started that download, and the parse gate treats null
     * as already satisfied.
     */
    private DpsDownloadTask _articleXmlDownloadTask = null;
    private DpsDownloadTask _overlaysXmlDownloadTask = null;

    /**
     * Null until a parse is scheduled, so a non-null value also serves as the "parse already
     * started" flag; it is volatile because doWork reads it from another thread.
     */
    private volatile CountDownLatch _articleAndOverlaysXmlParseLatch = null;
    /**
     * Both values are written by the background runnable and read by doWork only after the latch
     * has been counted down.
     */
    private volatile Exception _articleAndOverlaysXmlParseException = null;
    private volatile ArticleDescriptor _parsedDescriptor = null;

    /**
     * The exception is stored instead of thrown because no caller exists on the executor thread;
     * countDown sits in finally so doWork's await returns even when parsing throws.
     */
    private final Runnable _articleAndOverlaysXmlParseRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                parseArticleAndOverlaysXml();
            }
            catch (Exception e) {
                _articleAndOverlaysXmlParseException = e;
            }
            finally {
                _articleAndOverlaysXmlParseLatch.countDown();
            }
        }
    };

    /**
     * Downloads the content's resources and parses its article and overlay xml
     * (or the legacy Folio.xml) once those files are available.
     */
    public DynamicContentDownloadAndParseOperation(DynamicContent dynamicContent, FileListDownloadOperation.DownloadTaskProgressListener downloadTaskProgressListener,
                                                   DpsDownloadManager downloadManager, ThreadUtils threadUtils, SettingsService settingsService,
                                                   FileUtils fileUtils, StreamFactory streamFactory, ArticleXmlReader articleXmlReader,
                                                   FolioXmlReader folioXmlReader, ArticleViewUtils articleViewUtils) throws IOException {
        super(dynamicContent, downloadTaskProgressListener, downloadManager, threadUtils, null, settingsService, true);

        _fileUtils = fileUtils;
        _streamFactory = streamFactory;
        _articleXmlReader = articleXmlReader;
        _folioXmlReader = folioXmlReader;
        // Must be set before startDownloads runs, which reads it to decide the download order.
        _isJupiterHtmlArticle = articleViewUtils.isJupiterHtmlArticle(_dynamicContent);
    }

    @Override
    protected void startDownloads() throws IOException {
        DpsLog.d(CONTENT_DOWNLOAD, "Initializing full download and parse for %s: %s", _dynamicContentClass, _dynamicContentId);

        // When pre-downloaded assets are already marked downloaded, no downloads start; both task
        // fields are null, so a parse is scheduled at once if the content is unparsed.
        if (_dynamicContent.isDownloaded(PRE_DOWNLOADED_ASSETS)) {
            // Parse article xml, if necessary
            this.parseArticleAndOverlaysXmlIfNecessary();
        }
        else {
            DynamicContentManifestDescriptor manifest = _dynamicContent.getManifest();
            Collection<Resource> resources = manifest.resources.values();

            if (resources != null) {
                // The queue orders resources by their natural ordering, and only poll returns them
                // in that order; iterating the queue directly would not.
                PriorityQueue<Resource> prioritizedResources = new PriorityQueue<>(resources);

                // Except for Jupiter HTML articles, fetch the overlay and article xml first so parsing can start early.
                if (!_isJupiterHtmlArticle) {
                    // Download overlay xml
                    Resource overlaysXmlResource = manifest.resources.get(manifest.overlaysHRef);

                    if (overlaysXmlResource != null) {
                        // Removed from the queue so the loop below does not start a second
                        // download of the same file.
                        prioritizedResources.remove(overlaysXmlResource);
                        _overlaysXmlDownloadTask = this.prepareAndStartDownload(overlaysXmlResource, true);
                    }

                    // Download article xml
                    Resource articleXmlResource = manifest.resources.get(manifest.indexHRef);

                    if (articleXmlResource != null) {
                        prioritizedResources.remove(articleXmlResource);
                        _articleXmlDownloadTask = this.prepareAndStartDownload(articleXmlResource, true);
                    }
                }

                // Parse xml, if both Overlay and Article Xml are already downloaded
                parseArticleAndOverlaysXmlIfNecessary();

                // Download everything else
                for (Resource resource = prioritizedResources.poll(); resource != null; resource = prioritizedResources.poll()) {
                    prepareAndStartDownload(resource, true);
                }
            }
        }
    }

    @Override
    public void doWork() throws Throwable {
        DpsLog.d(CONTENT_DOWNLOAD, "Beginning download and parse for %s: %s", _dynamicContentClass, _dynamicContentId);

        // The parent's work runs first; the parse result is applied only if the state afterwards
        // is ACTIVE or COMPLETED, and any other state leaves it unapplied.
        super.doWork();

        switch (getState()) {
            case ACTIVE:
            case COMPLETED:
                // A null latch means no parse was ever scheduled, for example because the content
                // was already parsed, so there is nothing to wait for.
                if (_articleAndOverlaysXmlParseLatch != null) {
                    // Blocks this worker until the background runnable finishes, successfully or
                    // not.
                    _articleAndOverlaysXmlParseLatch.await();

                    if (_articleAndOverlaysXmlParseException != null) {
                        // A parse failure fails the whole operation with that exception, even when
                        // every download succeeded.
                        setState(OperationState.FAILED, _articleAndOverlaysXmlParseException);
                        return;
                    }

                    if (!_dynamicContent.isParsed()) {
                        // The descriptor stays null when the manifest is HTML-only or the content
                        // was already parsed by the time the runnable ran; an Article is then only
                        // flagged as parsed, and other types are left unchanged.
                        if (_parsedDescriptor != null) {
                            _dynamicContent.updateWith(_key, this, _parsedDescriptor, false);
                        }
                        else if (_dynamicContent instanceof Article) {
                            ((Article) _dynamicContent).setArticleAndOverlaysXmlParsed(_key, this, true);
                        }
                    }
                }
                
                break;
            default:
                break;
        }
    }

    @Override
    public boolean cancel() {
        DpsLog.d(CONTENT_DOWNLOAD, "Cancelling download and parse Operation for %s: %s", _dynamicContentClass, _dynamicContentId);

        return super.cancel();
    }

    @Override
    public boolean pause() {
        DpsLog.d(CONTENT_DOWNLOAD, "Pausing download and parse Operation for %s: %s", _dynamicContentClass, _dynamicContentId);

        return super.pause();
    }

    @Override
    public boolean resume() {
        DpsLog.d(CONTENT_DOWNLOAD, "Resuming download and parse Operation for %s: %s", _dynamicContentClass, _dynamicContentId);

        return super.resume();
    }
    
    @Override
    protected void onOperationSuccess() throws Throwable {
        // Writes and persists only when the two parts are not already both marked, so a repeated
        // success does not persist again.
        if (!_dynamicContent.isDownloaded(PRE_DOWNLOADED_ASSETS, ARTICLE_AND_OVERLAYS_XML)) {
            _dynamicContent.setDownloaded(_key, this, PRE_DOWNLOADED_ASSETS, ARTICLE_AND_OVERLAYS_XML);
            _dynamicContent.persist();
        }

        DpsLog.d(CONTENT_DOWNLOAD, "Successful download and parse for %s: %s", _dynamicContentClass, _dynamicContentId);
    }

    @Override
    protected void onOperationFailure() {
        // The same text goes to both the local warning and the client event.
        String errorMessage = "Failed download and parse for " + _dynamicContentClass + ": " + _dynamicContentId;
        DpsLog.w(CONTENT_DOWNLOAD, errorMessage);

        if (_dynamicContent instanceof Article) {
            _loggingService.createLogBuilder()
                    .setEntityId(_dynamicContentId)
                    .setClientEvent(ClientEvent.ArticleDownloadError)
                    .setMessage(errorMessage)
                    .send();
        }
        else if (_dynamicContent instanceof DynamicBanner) {
            _loggingService.createLogBuilder()
                    .setEntityId(_dynamicContentId)
                    .setClientEvent(ClientEvent.DynamicBannerDownloadError)
                    .setMessage(errorMessage)
                    .send();
        }
        else {
            // Content types other than Article and DynamicBanner produce only a local error log
            // and no client event.
            DpsLog.e(CONTENT_DOWNLOAD, "Unexpected DynamicContent type: %s for: %s", _dynamicContent.getClass().getSimpleName(), DpsLog.getName(_dynamicContent));
        }
    }

    @Override
    public String getThreadDescription() {
        // Threads running this operation are labelled with the content id.
        return _dynamicContentId;
    }

    private void parseArticleAndOverlaysXmlIfNecessary() {
        // Cheap unlocked check first; the lock is taken only while the content is still unparsed.
        if (!_dynamicContent.isParsed()) {
            synchronized (this) {
                // Called from startDownloads and from download callbacks on other threads, so the
                // lock ensures one latch is created. Example: if the article task has SUCCEEDED
                // but the overlays task is still running, nothing happens; when the overlays task
                // succeeds, its callback re-enters and schedules the parse.
                if (_articleAndOverlaysXmlParseLatch == null &&  // guard against parsing the managed DynamicContent multiple times;
                        (_articleXmlDownloadTask == null || _articleXmlDownloadTask.getStatus() == DpsDownloadTaskStatus.SUCCEEDED) &&
                        (_overlaysXmlDownloadTask == null || _overlaysXmlDownloadTask.getStatus() == DpsDownloadTaskStatus.SUCCEEDED)) {
                    _articleAndOverlaysXmlParseLatch = new CountDownLatch(1);
                    // Parsing runs on the executor, never on the thread that completed the
                    // download.
                    _executor.execute(_articleAndOverlaysXmlParseRunnable);
                }
            }
        }
    }

    private void parseArticleAndOverlaysXml() throws Exception {
        DynamicContentManifestDescriptor manifest = _dynamicContent.getManifest();

        // Checked again because the content may have been parsed between scheduling and running.
        if (!_dynamicContent.isParsed()) {

            // Legacy Folio.
            if (_dynamicContent instanceof Article && ((Article) _dynamicContent).isLegacyFolioFormat()) {
                // The legacy Folio check comes first, so a legacy Article is parsed from Folio.xml
                // whatever its manifest says.
                this.parseLegacyFolioFormat();
            }
            // Jupiter HTML only
            else if (manifest != null && manifest.isHtmlIndexType()) {
                // do nothing
            }
            else {
                // Jupiter Html and Xml. Parse Article or Overlay Xml.
                try {
                    // On failure a client event is sent first, and the exception is then rethrown
                    // so the runnable records it and doWork fails the operation.
                    parseJupiterArticleFormat();
                }
                catch (Exception e) {
                    if (_dynamicContent instanceof Article) {
                        _loggingService.createLogBuilder()
                                .setEntityId(_dynamicContentId)
                                .setClientEvent(ClientEvent.ArticleParseError)
                                .setClientEventErrorType(ClientEventErrorType.xmlParse)
                                .setMessage("Error parsing Article or Overlay xml file")
                                .send();
                    }
                    else if (_dynamicContent instanceof DynamicBanner) {
                        _loggingService.createLogBuilder()
                                .setEntityId(_dynamicContentId)
                                .setClientEvent(ClientEvent.DynamicBannerParseError)
                                .setClientEventErrorType(ClientEventErrorType.xmlParse)
                                .setMessage("Error parsing DynamicBanner or Overlay xml file")
                                .send();
                    }
                    else {
                        DpsLog.e(CONTENT_DOWNLOAD, "Unexpected DynamicContent type: %s for: %s", _dynamicContent.getClass().getSimpleName(), DpsLog.getName(_dynamicContent));
                    }

                    throw e;
                }
            }
        }
    }

    @Override
    protected void onDownloadTaskSuccess(DpsDownloadTask task) {
        // Tasks are compared by identity, so only the two xml downloads can trigger a parse; every
        // other resource is ignored here.
        if (task == _articleXmlDownloadTask || task == _overlaysXmlDownloadTask) {
            this.parseArticleAndOverlaysXmlIfNecessary();
        }
    }

    private void parseJupiterArticleFormat() throws Exception {
        File root = _dynamicContent.getRoot();
        DpsLog.d(CONTENT_PROCESSING, "Beginning jupiter format article parse for article %s at path %s", _dynamicContentId, root);

        DynamicContentManifestDescriptor manifest = _dynamicContent.getManifest();

        // The manifest hrefs are paths relative to the content root, for example root plus a
        // separator plus indexHRef.
        File articleXmlFile = _fileUtils.createFile(root.getAbsolutePath() + File.separatorChar + manifest.indexHRef);
        InputStream isArticleXml = _streamFactory.createFileInputStream(articleXmlFile);

        // Jupiter Html and Xml articles have separate Article and Overlay xml files. It's possible for this file not to exist.
        File file = manifest.overlaysHRef == null ? null : _fileUtils.createFile(root.getAbsolutePath() + File.separatorChar + manifest.overlaysHRef);
        InputStream isOverlayXml = null;
        // With no overlays href the reader is given a null overlay stream.
        if (file != null) {
            isOverlayXml = _streamFactory.createFileInputStream(file);
        }

        ArticleDescriptor articleDescriptor = _articleXmlReader.readArticleXml((Article) _dynamicContent, isArticleXml, isOverlayXml, root, false);

        // Collect the manifest resources.
        _resources.putAll(manifest.resources);

        // Remove the resources referenced by tiles and overlays; the rest become shared resources.
        removeManifestAssetsFromResourceSet(articleDescriptor);

        // Whatever is left becomes the shared resources. Example: if the manifest lists img/a.jpg
        // and img/b.jpg and only a tile thumbnail uses img/a.jpg, then img/b.jpg stays, and so do
        // the xml files, which no asset references.
        manifest.sharedResources =  _resources.values().toArray(new Resource[_resources.size()]);

        // The flag is set before the descriptor is published, so doWork sees a descriptor that is
        // already marked parsed.
        articleDescriptor.isParsed = true;
        _parsedDescriptor = articleDescriptor;

        DpsLog.d(CONTENT_PROCESSING, "Completed jupiter format article parse for article %s at path %s", _dynamicContentId, root);
    }

    private void parseLegacyFolioFormat() throws FileNotFoundException, ArticleReaderException {
        File root = _dynamicContent.getRoot();
        DpsLog.d(CONTENT_PROCESSING, "Beginning legacy format article parse for article %s at path %s", _dynamicContentId, root);

        // Legacy content always uses a fixed Folio.xml at the root and needs no manifest href;
        // this path does not compute shared resources.
        String articleFilePath = root.getAbsolutePath() + File.separatorChar + "Folio.xml";
        File articleXmlFile = _fileUtils.createFile(articleFilePath);
        InputStream isArticleXml = _streamFactory.createFileInputStream(articleXmlFile);

        ArticleDescriptor parsedArticleDesc = _folioXmlReader.readArticleFolioXml(isArticleXml, root, false);

        parsedArticleDesc.isParsed = true;
        _parsedDescriptor = parsedArticleDesc;

        DpsLog.d(CONTENT_PROCESSING, "Completed legacy format article parse for article %s at path %s", _dynamicContentId, root);
    }

    private void removeManifestAssetsFromResourceSet(ArticleDescriptor parsedArticleDesc) {
        // Each tile releases both its browse thumbnail and its content asset; null tile or overlay
        // lists are skipped.
        if (parsedArticleDesc.tiles != null) {
            for (Tile tile : parsedArticleDesc.tiles) {
                removeAssetFromResourceSet(tile.browseThumbnail);
                removeAssetFromResourceSet(tile.content);
            }
        }
        if (parsedArticleDesc.overlays != null) {
            for (Overlay overlay : parsedArticleDesc.overlays) {
                removeOverlaySourcesFromResourceSet(overlay);
            }
        }
    }

    private void removeOverlaySourcesFromResourceSet(Overlay overlay) {
        // Only the first matching type branch runs; MultiStateOverlay and ScrollableFrameOverlay
        // recurse into their children, and any other overlay type removes nothing.
        if (overlay instanceof ImageOverlay) {
            removeAssetFromResourceSet(((ImageOverlay)overlay).thumbnail);
            removeAssetFromResourceSet(((ImageOverlay)overlay).asset);
        } else if (overlay instanceof HyperlinkOverlay) {
            removeSourceFromResourceSet(((HyperlinkOverlay)overlay).downStateAssetSource);
            removeSourceFromResourceSet(((HyperlinkOverlay)overlay).upStateAssetSource);
        } else if (overlay instanceof MultiStateOverlay) {
            // Every state's children are walked recursively, so nested overlays at any depth are
            // removed as well.
            for (MultiStateOverlay.State state : ((MultiStateOverlay)overlay).states.values()) {
                for (Overlay msoChild : state.children) {
                    removeOverlaySourcesFromResourceSet(msoChild);
                }
            }
        } else if (overlay instanceof ButtonOverlay) {
            removeAssetFromResourceSet(((ButtonOverlay)overlay).downAsset);
            removeAssetFromResourceSet(((ButtonOverlay)overlay).normalAsset);
            removeAssetFromResourceSet(((ButtonOverlay)overlay).selectedAsset);
        } else if (overlay instanceof ScrollableFrameOverlay) {
            for (Overlay scrollChild : ((ScrollableFrameOverlay)overlay).children) {
                removeOverlaySourcesFromResourceSet(scrollChild);
            }
        } else if (overlay instanceof VideoOverlay) {
            removeSourceFromResourceSet(((VideoOverlay)overlay).source);
        } else if (overlay instanceof ImageSequenceOverlay) {
            removeAssetListFromResourceSet(((ImageSequenceOverlay)overlay).assets);
        } else if (overlay instanceof ImagePanOverlay) {
            removeAssetFromResourceSet(((ImagePanOverlay)overlay).asset);
        } else if (overlay instanceof AudioOverlay) {
            AudioOverlay audioOverlay = (AudioOverlay)overlay;

            removeSourceFromResourceSet(audioOverlay.source);
            removeAssetListFromResourceSet(audioOverlay.pauseAssets);
            removeAssetListFromResourceSet(audioOverlay.playAssets);
        }
    }

    private void removeAssetListFromResourceSet(List<Asset> assets) {
        // A null list is skipped; each asset's source is removed in turn.
        if (assets != null) {
            for (Asset asset : assets) {
                removeSourceFromResourceSet(asset.source);
            }
        }
    }

    private void removeAssetFromResourceSet(Asset asset) {
        if (asset != null) {
            removeSourceFromResourceSet(asset.source);
        }
    }

    private void removeSourceFromResourceSet(String source) {
        // Removing a key that is absent does nothing, so several overlays sharing one source, or a
        // source missing from the manifest, cause no error.
        if (source != null) {
            _resources.remove(source);
        }
    }
}
