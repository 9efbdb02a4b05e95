/*
 * Fetches the current descriptor for one entity over HTTP and merges it into the local model.
 * doWork builds a delivery URL, sends the request synchronously with the versioned MIME type, and
 * validates the status code and content type. It then parses the body, runs the
 * processDependencies hook, and either updates the entity in place or creates a new entity and
 * points the stored reference at it. Subclasses customise only processDependencies. The response
 * body is closed in a finally block whatever the outcome.
 */
package com.gt.gtint.free.operation.refresh;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.ViewerExceptionCode;
import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.logging.LoggingService;
import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.Entity;
import com.gt.gtint.free.model.Publication;
import com.gt.gtint.free.model.factory.EntityFactory;
import com.gt.gtint.free.model.joins.UnversionedReference;
import com.gt.gtint.free.model.vo.CollectionDescriptor;
import com.gt.gtint.free.model.vo.EntityDescriptor;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationProgress;
import com.gt.gtint.free.operation.VersionedEntityMimeTypes;
import com.gt.gtint.free.operation.exceptions.DistributionException;
import com.gt.gtint.free.utils.HttpUtils;
import com.gt.gtint.free.utils.PerformanceLogger;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import javax.inject.Inject;

/**
 * Default refresh operation, that can be used to refresh
 * any entity generically.
 */
public class EntityRefreshOperation extends Operation<OperationProgress>
{
    /**
     * Filled by the members injector after construction; they are null until injection runs, so
     * doWork depends on injection having happened first.
     */
    @Inject HttpUtils _httpUtils;
    @Inject SettingsService _settingsService;
    @Inject EntityFactory _entityFactory;
    @Inject LoggingService _loggingService;
    @Inject VersionedEntityMimeTypes _versionedMimeTypes;

    /**
     * The entity being refreshed; its hrefs pick the URL and its type picks the MIME type and the
     * timing key.
     */
    private final Entity<?> _entity;

    public EntityRefreshOperation(Entity<?> entity)
    {
        super(true);
        _entity = entity;
    }

    /**
     * Hook called with the parsed descriptor before it is applied to the entity; an exception
     * thrown here aborts the refresh, and the body is still closed.
     */
    protected void processDependencies(EntityDescriptor newDesc) throws Throwable
    {
        /* default implementation - nothing to do */
    }

    @Override
    protected void doWork() throws Throwable
    {
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Started: %s", DpsLog.getName(_entity));
        DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Refresh Started: %s", DpsLog.getName(_entity));

        // The start and end timestamps use the same category and label so PerformanceLogger can
        // pair them; publications are timed separately from other entities.
        if (MainApplication.isPerformance())
        {

            if (_entity instanceof Publication)
            {
                PerformanceLogger.startTimeStamp("PUBLICATION", "Publication Request" + PerformanceLogger.ENTITY_ID + _entity.getEntityId() + _entity.getId());
            }
            else
            {
                PerformanceLogger.startTimeStamp("ENTITY_REQUEST", "Entity Request" + PerformanceLogger.ENTITY_ID + _entity.getEntityId() + _entity.getId());
            }
        }

        // Only collections follow the latest-version href; every other entity is always fetched
        // from its self href.
        String href = _entity.getSelfHref();
        String latestHref = _entity.getLatestVersionHref();
        if (_entity instanceof Collection && latestHref != null)
        {
            href = latestHref;
        }


        // The same MIME type is sent on the request and later checked against the response's
        // content type.
        String mimeType = _versionedMimeTypes.getMimeType(_entity);

        Request request = _httpUtils.createRequestBuilder()
                                    .url(_settingsService.createDeliveryUrl(href))
                                    .build();

        request = _httpUtils.addMimeType(request, mimeType);

        // The request is run synchronously on this operation's thread
        Call call = _httpUtils.getHttpClient().newCall(request);
        // A network failure here throws before the try block, so it propagates straight out of
        // doWork.
        Response response = call.execute();
        ResponseBody body = response.body();

        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Response: %s", DpsLog.getName(_entity));
        DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Refresh Response: %s", DpsLog.getName(_entity));

        if (MainApplication.isPerformance())
        {
            if (_entity instanceof Publication)
            {
                PerformanceLogger.endTimeStamp("PUBLICATION", "Publication Request" + PerformanceLogger.ENTITY_ID + _entity.getEntityId() + _entity.getId());
            }
            else
            {
                PerformanceLogger.endTimeStamp("ENTITY_REQUEST", "Entity Request" + PerformanceLogger.ENTITY_ID + _entity.getEntityId() + _entity.getId());
            }
        }


        try
        {

            // A failed status or an unexpected content type is treated as a bad response: the
            // error is logged with the HTTP status code, then DistributionException is thrown
            // carrying the code and URL.
            if (!response.isSuccessful() || !_httpUtils.isContentTypeValid(response, mimeType))
            {
                String errorMessage = "Invalid EDS response: " + response.toString();
                LoggingService.ClientEventPayload clientEventPayload = new LoggingService.ClientEventPayload();
                clientEventPayload.httpStatusCode = Integer.toString(response.code());
                clientEventPayload.message = errorMessage;

                _loggingService.createLogBuilder()
                               .setEntityId(_entity.getId())
                               .setClientEvent(LoggingService.ClientEvent.UpdateError)
                               .setClientEventErrorType(LoggingService.ClientEventErrorType.unexpectedResponse)
                               .setPayload(clientEventPayload)
                               .send();
                throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, errorMessage, null, request.url(), response.code());
            }

            // If parsing returns null, the refresh ends quietly with no model change.
            EntityDescriptor desc = _entity.jsonToDescriptor(body.byteStream());

            DpsLog.i(DpsLogCategory.PERFORMANCE , "Refresh Done Parsing: %s", DpsLog.getName(_entity));
            DpsLog.i(DpsLogCategory.CONTENT_UPDATE , "Refresh Parsed: %s", DpsLog.getName(_entity));

            if (desc != null)
            {
                /* check for any dependencies inside the descriptor, and process them */
                processDependencies(desc);

                // Same identity: the existing object is updated and persisted instead of a second
                // copy being created.
                if (_entity.isSame(desc))
                {
                    /* if we're refreshing the *exact* same object
                     * there's no reason to create/make a duplicate
                     */
                    _entity.updateWith(_key, this, desc, false);
                    _entity.persist();
                }
                else if (desc instanceof CollectionDescriptor && !_entityFactory.hasFilteredCollection((CollectionDescriptor) desc) ||
                        !_entityFactory.hasEntity(desc))
                {
                    /* ... if not, we need to check to ensure
                     * that we create a new entity for the new object
                     */
                    Entity entity = _entityFactory.getOrCreateEntity(desc);
                    entity.persist();

                    UnversionedReference<Entity> reference;
                    // The DAO lookup is serialised on the shared database lock; the update to the
                    // reference below runs outside it.
                    synchronized (UnversionedReference.DATABASE_LOCK)
                    {
                        reference = (UnversionedReference<Entity>) UnversionedReference.getDao().queryForId(_entity.getEntityId());
                    }

                    // With no stored reference for this entity ID, the new entity is persisted but
                    // nothing is pointed at it.
                    if (reference != null)
                    {
                        reference.setLatest(entity);
                    }
                }
            }
        }
        finally
        {
            // Errors raised while closing are ignored, so they never replace an exception from the
            // try block.
            if (body != null)
            {
                try
                {
                    body.close();
                }
                catch (IOException e)
                {
                    // ignore
                }
            }
        }

        DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh Done: %s", DpsLog.getName(_entity));
        DpsLog.i(DpsLogCategory.CONTENT_UPDATE, "Refresh Done: %s", DpsLog.getName(_entity));
    }

    @Override
    public String getThreadDescription()
    {
        // Labels the worker thread with the entity's string form.
        return _entity.toString();
    }

}
