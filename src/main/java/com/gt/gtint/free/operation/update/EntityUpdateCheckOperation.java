package com.gt.gtint.free.operation.update;

import com.google.common.base.Strings;
import com.gt.gtint.free.ViewerExceptionCode;
import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.Entity;
import com.gt.gtint.free.model.enums.EntityType;
import com.gt.gtint.free.model.factory.EntityFactory;
import com.gt.gtint.free.model.joins.UnversionedReference;
import com.gt.gtint.free.model.vo.EntityDescriptor;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationProgress;
import com.gt.gtint.free.operation.VersionedEntityMimeTypes;
import com.gt.gtint.free.operation.exceptions.DistributionException;
import com.gt.gtint.free.utils.EntityDeliveryServiceParserException;
import com.gt.gtint.free.utils.HttpUtils;
import com.newrelic.agent.android.instrumentation.okhttp2.OkHttp2Instrumentation;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import javax.inject.Inject;

/**
 * Entity Update Check operation
 * Checks EDS for the latest version of an entity
 * @param <T> Type of the entity being checked
 */
public class EntityUpdateCheckOperation<T extends Entity>
        extends
        Operation<OperationProgress>
{
    /**
     * These fields are injected after construction, so the constructor must not use them.
     */
    @Inject
    HttpUtils _httpUtils;
    @Inject
    SettingsService _settingsService;
    @Inject
    EntityFactory _entityFactory;
    @Inject
    VersionedEntityMimeTypes _versionedMimeTypes;

    private UnversionedReference<T> _reference;

    /**
     * Constructor for EntityUpdateCheckOperation
     * @param entity Entity in question
     */
    public EntityUpdateCheckOperation(UnversionedReference<T> entity) {
        super(true);
        _reference = entity;

        // The constructor logs via getCurrent(), so the reference must already have a current
        // entity.
        DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Update Initialized: %s", DpsLog.getName(_reference.getCurrent()));
    }

    /**
     * Makes network request to pull updates for entity
     * @throws Throwable Network Failure
     */
    @Override
    protected void doWork() throws Throwable
    {
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Update Requested: %s", DpsLog.getName(_reference.getCurrent()));
        DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Update Requested: %s", DpsLog.getName(_reference.getCurrent()));

        // Get the EDS EntityDescriptor (not to be confused with the Entity class), the latest version from EDS
        EntityDescriptor desc = getLatestVersion();

        DpsLog.i(DpsLogCategory.PERFORMANCE, "Update Response: %s", DpsLog.getName(_reference.getCurrent()));
        DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Update Response: %s", DpsLog.getName(_reference.getCurrent()));

        // If we get a new entityDescriptor that isn't known yet, load it as the latest version
        if (desc != null
                && !_reference.getCurrent().isSame(desc)
                && !_entityFactory.hasEntity(desc)
                && !_reference.getCurrent().isSimilar(desc)) {
            // Do the work for its dependencies
            processDependencies(desc);

            // Create the latest Entity and mark it with latest
            T entity = (T) _entityFactory.getOrCreateEntity(desc);
            entity.persist();
            _reference.setLatest(entity);
        }

        // The update is marked completed even when no newer version was adopted.
        _reference.setUpdateCompleted();
        _reference.persist();

        DpsLog.i(DpsLogCategory.PERFORMANCE, "Update Done: %s", DpsLog.getName(_reference.getCurrent()));
        DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Update Done: %s", DpsLog.getName(_reference.getCurrent()));
    }

    /**
     * Get latest version of the current entity from EDS.
     * @return    Latest version of current entity from EDS.
     */
    protected EntityDescriptor getLatestVersion() throws IOException, EntityDeliveryServiceParserException, DistributionException {

        String mimeType = _versionedMimeTypes.getMimeType(_reference.getCurrent());

        // Construct the URL string
        String latestVersionHref = _reference.getCurrent().getLatestVersionHref();
        // Without a latest version href, one is built from entity type, name and segment.
        if (Strings.isNullOrEmpty(latestVersionHref)){
            latestVersionHref = _httpUtils.createGetEntityHref(EntityType.parse(_reference.getCurrent()), _reference.getCurrent().getName(), _settingsService.getSegmentName());
        }
        String url = _settingsService.createDeliveryUrl(latestVersionHref);

        Request.Builder builder = _httpUtils.createRequestBuilder().url(url);
        // The MIME type is set on the request and checked again against the response content type.
        Request request = _httpUtils.addMimeType(OkHttp2Instrumentation.build(builder), mimeType);
        OkHttpClient client = _httpUtils.getHttpClient();

        // The call runs synchronously on the operation's thread.
        Response response = OkHttp2Instrumentation.newCall(client, request).execute();

        ResponseBody body = response.body();
        try {
            // A non-success status or mismatched content type becomes a DistributionException
            // carrying the URL and status code.
            if (!response.isSuccessful() || !_httpUtils.isContentTypeValid(response, mimeType)) {
                throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "Invalid EDS response", null, request.url(), response.code());
            }

            // The body stream is fully parsed here, before the finally block closes it.
            return _reference.getCurrent().jsonToDescriptor(body.byteStream());
        } finally {
            // The body is closed on every path; a close failure is ignored so it cannot replace
            // the result or an earlier exception.
            if (body != null) {
                try {
                    body.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Reserved for entity dependencies
     * @param newDesc New entity descriptor
     * @throws Throwable Dependency processing failure
     */
    protected void processDependencies(EntityDescriptor newDesc) throws Throwable {

    }

    /**
     * Returns the operation thread description that will be written into the debug log.
     * @return Operation thread description.
     */
    @Override
    public String getThreadDescription() {
        return _reference.toString();
    }
}
