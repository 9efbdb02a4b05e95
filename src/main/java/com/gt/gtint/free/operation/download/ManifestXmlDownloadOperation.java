/*
 * Downloads a dynamic content item's manifest.xml and records the outcome on the item. doWork
 * builds the delivery URL and the request headers, marks the item as download-initiated and
 * persists it, then hands control to the superclass. startDownloads uses the URL and headers that
 * doWork stored in fields, and those stay null until doWork has run. Protected items get
 * entitlement headers when a valid entitlement is found. The success and failure callbacks persist
 * or report the result, sending logging events for articles and dynamic banners.
 */
package com.gt.gtint.free.operation.download;

import android.util.Base64;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.gt.gtint.free.chrome.ChromeCustomization;
import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.downloadmanager.DpsDownloadManager;
import com.gt.gtint.free.downloadmanager.DpsDownloadTask;
import com.gt.gtint.free.entitlement.Entitlement;
import com.gt.gtint.free.entitlement.EntitlementService;
import com.gt.gtint.free.logging.LoggingService;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.DynamicBanner;
import com.gt.gtint.free.model.DynamicContent;
import com.gt.gtint.free.model.enums.AccessState;
import com.gt.gtint.free.operation.OperationProgress;
import com.gt.gtint.free.utils.NameValuePair;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

/**
 * Operation to download dynamic content manifest xml files.
 * 
 */
public class ManifestXmlDownloadOperation extends AbstractDynamicContentDownloadOperation {

    @Inject
    EntitlementService _entitlementService;

    @Inject
    LoggingService _loggingService;

    @Inject
    ChromeCustomization _chromeCustomization;

    /**
     * The collection the content belongs to; its product ids join the content's own when an
     * entitlement is looked up.
     */
    protected final Collection _collection;

    private String _manifestXmlUrl = null;

    private List<NameValuePair> _headers = null;

    public ManifestXmlDownloadOperation(DynamicContent dynamicContent, Collection collection,
            DpsDownloadManager downloadManager, ThreadUtils threadUtils,
            SettingsService settingsService) throws IOException {
        super(dynamicContent, null, downloadManager, threadUtils, null, settingsService, true);
        _collection = collection;
    }

    @Override
    public void doWork() throws Throwable {
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Manifest Download: %s", DpsLog.getName(_dynamicContent));

        checkForInterruption();

        // Create delivery url for the manifest xml file.
        _manifestXmlUrl = _settingsService.createDeliveryUrl(_dynamicContent.getManifestHref());

        // A null delivery URL means the content has no usable manifest href yet; failing here
        // stops the operation before anything is persisted or downloaded.
        if (_manifestXmlUrl == null) {
            throw new IllegalStateException(
                    "Missing manifest xml url. Was an article refresh operation performed?");
        }

        // Headers are rebuilt on each run, so an unprotected item, or one with no valid
        // entitlement, downloads with an empty list.
        _headers = new ArrayList<NameValuePair>();

        // Add entitlements to the manifest headers if necessary.

        if (_dynamicContent.getAccessState() == AccessState.PROTECTED) {
            // Product ids from both the collection and the content are merged into one list, so an
            // entitlement matching either can be found; duplicate ids are kept as they are.
            final Entitlement entitlement = _entitlementService
                    .getExistingEntitlement(Lists.newArrayList(Iterables.concat(
                            _collection.getProductIds(), _dynamicContent.getProductIds())));

            if (entitlement != null && entitlement.isEntitlement()) {
                _headers.add(new NameValuePair("x-es-signature", entitlement.getSignature()));
                _headers.add(new NameValuePair("x-es-signing-key-id", entitlement.getSigningKeyId()));
                // The access ticket is sent as Base64 of its UTF-8 bytes; NO_WRAP keeps the
                // encoded value on a single line, which a header value needs.
                _headers.add(new NameValuePair("x-es-ticket", Base64.encodeToString(entitlement
                        .getAccessTicket().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)));

            }
        }

        // Manifest Download Initiated persist.
        _dynamicContent.setDownloaded(_key, this,
                DynamicContent.DownloadPart.DOWNLOAD_INITIATED);
        // Persisting the initiated state before super.doWork() records the item as started even if
        // the download then fails; a SQLException from this persist propagates out of doWork.
        _dynamicContent.persist();

        super.doWork();

        DpsLog.i(DpsLogCategory.PERFORMANCE, "Manifest Download Done: %s", DpsLog.getName(_dynamicContent));
    }

    /**
     * No progress object is produced, and updateProgress ignores whatever it receives, so this
     * manifest download reports no progress of its own.
     */
    @Override
    protected OperationProgress getOperationProgress(
            HashMap<File, DpsDownloadTask> pendingDownloads) {
        return null;
    }

    @Override
    protected void updateProgress(OperationProgress progress) {
        // no-op
    }

    @Override
    protected void startDownloads() throws Exception {

        DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD,
                "Beginning manifest xml download for %s. name: %s, id: %s, local storage: %s",
                _dynamicContent.getClass().getSimpleName(), DpsLog.getName(_dynamicContent),
                _dynamicContentId,
                _dynamicContent.getLocalStorageId());

        // Both the temp root and the content's root are passed along with the file name
        // manifest.xml, which is the name ManifestXmlParseOperation reads from the content's root;
        // the headers built in doWork go with the request.
        prepareAndStartDownload(_manifestXmlUrl,
                _dynamicContent.getTempRoot(),
                _dynamicContent.getRoot(),
                "manifest.xml",
                null, _headers, true);
    }

    @Override
    protected void onOperationSuccess() {

        _dynamicContent.setDownloaded(_key, this, DynamicContent.DownloadPart.MANIFEST_XML);

        // A persist failure is caught rather than thrown, so the success log below still runs. The
        // error is logged and, for articles and dynamic banners, sent as a manifest-error event,
        // while other types are only logged locally.
        try {
            _dynamicContent.persist();
        } catch (SQLException e) {
            String errorMessage = "Failed to persist " + _dynamicContent.getClass().getSimpleName()
                    + " changes";
            DpsLog.e(DpsLogCategory.CONTENT_DOWNLOAD, e, errorMessage);
            // Send out a logging event...
            if (_dynamicContent instanceof Article) {
                _loggingService.createLogBuilder().setEntityId(_dynamicContentId)
                        .setClientEvent(LoggingService.ClientEvent.ArticleManifestError)
                        .setMessage(errorMessage).send();
            } else if (_dynamicContent instanceof DynamicBanner) {
                _loggingService.createLogBuilder().setEntityId(_dynamicContentId)
                        .setClientEvent(LoggingService.ClientEvent.DynamicBannerManifestError)
                        .setMessage(errorMessage).send();
            } else {
                DpsLog.e(DpsLogCategory.CONTENT_DOWNLOAD, "Unexpected DynamicContent type: %s for: %s",
                        _dynamicContent.getClass().getSimpleName(),
                        DpsLog.getName(_dynamicContent));
            }
        }

        DpsLog.d(DpsLogCategory.CONTENT_DOWNLOAD, "Successful manifest xml download for %s: %s",
                _dynamicContent.getClass().getSimpleName(), DpsLog.getName(_dynamicContent));
    }

    /**
     * Failure only reports: no download part of the item is changed here, and content types other
     * than articles and banners get a local error log instead of a logging event.
     */
    @Override
    protected void onOperationFailure() {
        String errorMessage = "Failed manifest xml download for "
                + _dynamicContent.getClass().getSimpleName() + ": " + _dynamicContentId;
        DpsLog.w(DpsLogCategory.CONTENT_DOWNLOAD, errorMessage);
        // Send out a logging event...
        if (_dynamicContent instanceof Article) {
            _loggingService.createLogBuilder().setEntityId(_dynamicContentId)
                    .setClientEvent(LoggingService.ClientEvent.ArticleDownloadError)
                    .setMessage(errorMessage).send();
        } else if (_dynamicContent instanceof DynamicBanner) {
            _loggingService.createLogBuilder().setEntityId(_dynamicContentId)
                    .setClientEvent(LoggingService.ClientEvent.DynamicBannerDownloadError)
                    .setMessage(errorMessage).send();
        } else {
            DpsLog.e(DpsLogCategory.CONTENT_DOWNLOAD, "Unexpected DynamicContent type: %s for: %s",
                    _dynamicContent.getClass().getSimpleName(),
                    DpsLog.getName(_dynamicContent));
        }
    }
}
