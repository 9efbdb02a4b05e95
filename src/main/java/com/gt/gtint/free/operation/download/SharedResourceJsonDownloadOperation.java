/*
 * Downloads a shared resource's manifest.json through the file-list download machinery of the base
 * class. doWork first builds the request headers and the delivery URL, then hands control to the
 * base class; startDownloads later reads both values, so they must be set first. If the dynamic
 * content is protected and an entitlement exists, signature, key id and ticket headers are added.
 * On success the resource's JSON part is flagged as downloaded and persisted. On failure the
 * operation only logs. The entitlement service comes from member injection after construction, so
 * injection has to happen before doWork runs.
 */
package com.gt.gtint.free.operation.download;

import android.util.Base64;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.downloadmanager.DpsDownloadManager;
import com.gt.gtint.free.downloadmanager.DpsDownloadTask;
import com.gt.gtint.free.entitlement.Entitlement;
import com.gt.gtint.free.entitlement.EntitlementService;
import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.DynamicContent;
import com.gt.gtint.free.model.Purgeable;
import com.gt.gtint.free.model.SharedResource;
import com.gt.gtint.free.model.enums.AccessState;
import com.gt.gtint.free.operation.FileListDownloadOperation;
import com.gt.gtint.free.operation.OperationProgress;
import com.gt.gtint.free.utils.NameValuePair;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class SharedResourceJsonDownloadOperation extends FileListDownloadOperation {

    private final Collection _collection;
    private final DynamicContent _dynamicContent;
    private final SharedResource _sharedResource;
    private final String _sharedResourceId;

    @Inject
    EntitlementService _entitlementService;

    /**
     * Rebuilt at the start of each doWork; it stays empty when no entitlement headers apply.
     */
    private List<NameValuePair> _headers = null;

    /**
     * Null until doWork computes it from the manifest href.
     */
    private String _sharedResourceJsonUrl = null;

    public SharedResourceJsonDownloadOperation(Collection collection, DynamicContent dynamicContent, SharedResource sharedResource,
                DpsDownloadManager downloadService, ThreadUtils threadUtils, BackgroundExecutor backgroundExecutor, SettingsService settingsService)
            throws IOException {
        // Passes the resource's temporary and final directories to the base class; the same pair
        // is used again in startDownloads.
        super(true, sharedResource.getTempRoot(), sharedResource.getRoot(), null, downloadService, threadUtils, backgroundExecutor, settingsService);

        // The operation can be neither cancelled nor paused once it has started.
        _isCancelable = false;
        _isPausable = false;

        _collection = collection;
        _dynamicContent = dynamicContent;
        _sharedResource = sharedResource;
        _sharedResourceId = _sharedResource.getId();
    }

    @Override
    protected Purgeable getPurgeable() {
        return _sharedResource;
    }

    /**
     * No progress object is built, and updateProgress ignores any progress it gets, so this
     * download reports no progress.
     */
    @Override
    protected OperationProgress getOperationProgress(HashMap<File,DpsDownloadTask> _pendingDownloads) {
        return null;
    }

    @Override
    protected void updateProgress(OperationProgress downloadProgress) {
        //do nothing
    }

    /**
     * Every requested source is fetched; nothing is skipped as already present.
     */
    @Override
    protected boolean shouldDownload(String source) {
        return true;
    }

    @Override
    public void doWork() throws Throwable {
        _headers = new ArrayList<NameValuePair>();

        // Only PROTECTED content is checked for an entitlement; for any other state the request is
        // sent without these headers.
        if(_dynamicContent.getAccessState() == AccessState.PROTECTED) {
            // The lookup uses the collection's product ids followed by the dynamic content's,
            // joined into one list.
            Entitlement existingEntitlement = _entitlementService.getExistingEntitlement(Lists.newArrayList(Iterables.concat(_collection.getProductIds(), _dynamicContent.getProductIds())));
            // Headers are added only when an entitlement was found and it reports isEntitlement;
            // otherwise the request is sent without them.
            if(existingEntitlement != null && existingEntitlement.isEntitlement()) {
                _headers.add(new NameValuePair("x-es-signature", existingEntitlement.getSignature()));
                _headers.add(new NameValuePair("x-es-signing-key-id", existingEntitlement.getSigningKeyId()));
                // The access ticket is sent as UTF-8 bytes in Base64 with NO_WRAP, so the header
                // value has no line breaks.
                _headers.add(new NameValuePair("x-es-ticket", Base64.encodeToString(existingEntitlement.getAccessTicket().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)));
            }
        }

        _sharedResourceJsonUrl = _settingsService.createDeliveryUrl(_sharedResource.getManifestJsonHref());

        super.doWork();
    }

    @Override
    protected void startDownloads() throws Exception {
        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning json download for shared resource: %s", _sharedResourceId);

        // The file is saved as manifest.json, the name SharedResourceJsonParseOperation later
        // reads from the resource root.
        prepareAndStartDownload(_sharedResourceJsonUrl, _sharedResource.getTempRoot(), _sharedResource.getRoot(), "manifest.json", null, _headers, true);
    }

    @Override
    protected void onOperationSuccess() {
        // The JSON part is marked as downloaded using this operation's key.
        _sharedResource.setDownloaded(_key, SharedResource.DownloadPart.JSON);

        // A persist failure is only logged: the flag stays set in memory and the operation still
        // counts as a success.
        try {
            _sharedResource.persist();
        } catch(SQLException e) {
            DpsLog.e(DpsLogCategory.SHARED_RESOURCE, e, "Failed to persist json download flag for shared resource: %s", _sharedResourceId);
        }

        DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Successful json download for shared resource: %s", _sharedResourceId);
    }

    @Override
    protected void onOperationFailure() {
        // Only logs; the JSON part is not flagged as downloaded.
        DpsLog.w(DpsLogCategory.SHARED_RESOURCE, "Failed json download for shared resource: %s", _sharedResourceId);
    }
}
