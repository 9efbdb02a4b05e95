/*
 * Downloads a content item's manifest.json through the shared download machinery of
 * AbstractDynamicContentDownloadOperation. doWork resolves the delivery URL from the content href
 * and, for protected content holding a valid entitlement, builds the signature, key id and ticket
 * headers, storing both in fields before calling the superclass doWork. startDownloads reads those
 * fields to start the single manifest download, so it depends on doWork having run first in the
 * same operation. Failures are logged locally, and for articles and dynamic banners they are also
 * sent as client events through the logging service.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class ManifestJsonDownloadOperation extends AbstractDynamicContentDownloadOperation {

    @Inject
    ChromeCustomization _chromeCustomization;

    @Inject
    EntitlementService _entitlementService;

    @Inject
    LoggingService _loggingService;

    protected final DynamicContent _dynamicContent;
    protected final Collection _collection;
    /**
     * Set by doWork and read by startDownloads; it stays null until doWork has run.
     */
    private String _manifestJsonUrl = null;
    private List<NameValuePair> _headers = null;

    public ManifestJsonDownloadOperation(DynamicContent content, Collection collection,
                                         DpsDownloadManager downloadManager, ThreadUtils threadUtils,
                                         SettingsService settingsService) throws IOException {
        super(content, null, downloadManager, threadUtils, null, settingsService, false);
        _dynamicContent = content;
        _collection = collection;
    }

    @Override
    protected OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> pendingDownloads) {
        return null;
    }

    @Override
    public void doWork() throws Throwable {
        checkForInterruption();

        // A null URL stops the operation before any download starts, and the message points at a
        // missing earlier content refresh as the likely cause.
        _manifestJsonUrl = _settingsService.createDeliveryUrl(_dynamicContent.getContentHref());
        if (_manifestJsonUrl == null) {
            throw new IllegalStateException("Missing manifest json url. Was a content refresh operation performed?");
        }

        // A fresh list is made on each run. For unprotected content, or when no usable entitlement
        // exists, it stays empty rather than null.
        _headers = new ArrayList<>();

        if (_dynamicContent.getAccessState() == AccessState.PROTECTED) {
            // The collection's product ids come first, then the content's own, joined into one
            // list for the entitlement lookup.
            Entitlement entitlement = _entitlementService.getExistingEntitlement(Lists.newArrayList(
                    Iterables.concat(_collection.getProductIds(), _dynamicContent.getProductIds())));
            // The headers are added only when an entitlement exists and isEntitlement is true;
            // otherwise the request goes out without them.
            if (entitlement != null && entitlement.isEntitlement()) {
                _headers.add(new NameValuePair("x-es-signature", entitlement.getSignature()));
                _headers.add(new NameValuePair("x-es-signing-key-id", entitlement.getSigningKeyId()));
                // The ticket is sent as Base64 of its UTF-8 bytes, and NO_WRAP keeps the encoded
                // value on one line so it stays a single header value.
                _headers.add(new NameValuePair("x-es-ticket", Base64.encodeToString(entitlement.getAccessTicket().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)));
            }
        }

        // Called last so that the URL and headers are ready before the superclass work begins.
        super.doWork();
    }

    @Override
    protected void startDownloads() throws Exception {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning manifest json download for %s", _dynamicContentId);

        prepareAndStartDownload(_manifestJsonUrl,
                _dynamicContent.getTempRoot(),
                _dynamicContent.getRoot(),
                "manifest.json",
                null,
                _headers,
                true);

    }

    @Override
    protected void onOperationSuccess() {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Successful manifest json download for %s", _dynamicContentId);
    }

    @Override
    protected void onOperationFailure() {
        String errorMessage = "Failed manifest json download for " + _dynamicContentId;
        DpsLog.w(DpsLogCategory.SHARED_RESOURCE, errorMessage);

        if (_dynamicContent instanceof Article) {
            _loggingService.createLogBuilder()
                    .setEntityId(_dynamicContentId)
                    .setClientEvent(LoggingService.ClientEvent.ArticleDownloadError)
                    .setMessage(errorMessage)
                    .send();
        } else if (_dynamicContent instanceof DynamicBanner) {
            _loggingService.createLogBuilder()
                    .setEntityId(_dynamicContentId)
                    .setClientEvent(LoggingService.ClientEvent.DynamicBannerDownloadError)
                    .setMessage(errorMessage)
                    .send();
        } else {
            // Other content types send no client event; they only produce an error log naming the
            // type.
            DpsLog.e(DpsLogCategory.SHARED_RESOURCE, "Unexpected DynamicContent type: %s for: %s",
                    _dynamicContent.getClass().getSimpleName(),
                    DpsLog.getName(_dynamicContent));
        }
    }
}
