/*
 * Keeps a queue of collections being downloaded for offline use (pinned). Only the entry on top of
 * a stack downloads actively; entries beneath it were paused when something was pushed over them.
 * pinCollection pushes a collection onto the stack or moves it to the top, pauses the previous
 * top, and starts or resumes the collection's operation. When that operation's removed signal
 * fires, its handler calls removeCollectionAndBeginNextPinInStack, which drops the entry and calls
 * pinCollection again for the new top. The stack and an operation map keyed by entity id are
 * shared state guarded by this object's monitor. A network reconnect or a resumed
 * CollectionActivity retries a failed top entry, and the constructor resumes pins that were still
 * in progress when the previous run ended.
 */
package com.gt.gtint.free.collectionview.pinning;

import android.app.Activity;
import android.net.NetworkInfo;

import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.analytics.CollectionEvents;
import com.gt.gtint.free.collectionview.CollectionActivity;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.FilteredCollection;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationFactory;
import com.gt.gtint.free.operation.OperationProgress;
import com.gt.gtint.free.operation.OperationState;
import com.gt.gtint.free.operation.pinning.PinCollectionOperationList;
import com.gt.gtint.free.signal.PropertyChange;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.utils.ActivityLifecycleService;
import com.gt.gtint.free.utils.DatabaseUtils;
import com.gt.gtint.free.utils.ExceptionUtils;
import com.gt.gtint.free.utils.NetworkUtils;
import com.gt.gtint.free.utils.PreferencesService;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Held as a single instance so that the stack, the map and the signal subscriptions exist once for
 * the whole app.
 */
@Singleton public class PinManager
{
    private final OperationFactory _operationFactory;
    private final PinUtils _pinUtils;
    private final PreferencesService _preferenceService;
    private final BackgroundExecutor _executor;
    private final DatabaseUtils _databaseUtils;
    private final NetworkUtils _networkUtils;
    private final CollectionEvents _collectionEvents;
    private final ExceptionUtils _exceptionUtils;
    /**
     * Dispatched with the collection each time a new pin operation is put in the map, just before
     * that operation is started.
     */
    private final SignalFactory.SignalImpl<FilteredCollection> _operationAddedSignal;

    /**
     * Maps a collection's entity id to its current pin operation, so there is at most one
     * operation per entity id. A failed operation stays here so it can be retried, and a different
     * collection object with the same entity id replaces the entry.
     */
    private final Map<String, PinCollectionOperationList> _pendingPinOperationsMap = new HashMap<String, PinCollectionOperationList>();
    /**
     * The pin order: the top entry (the last element) is the one left running. Lookups compare
     * collection objects by identity and entity ids with equals.
     */
    private final Stack<CollectionToPin> _pendingCollectionsStack = new Stack<CollectionToPin>();

    private final Signal.Handler<PropertyChange<NetworkUtils>> _networkChangedHandler = new Signal.Handler<PropertyChange<NetworkUtils>>()
    {
        @SuppressWarnings("AccessStaticViaInstance")
        @Override public void onDispatch(PropertyChange<NetworkUtils> value)
        {
            NetworkInfo oldValue = (NetworkInfo) value.getOldValue();
            NetworkInfo newValue = (NetworkInfo) value.getNewValue();

            // Only a move into a connected state triggers a retry. For example, old null or
            // disconnected with new connected retries, while connected to connected, or connected
            // to disconnected, does nothing.
            if ((oldValue == null || !oldValue.isConnected()) && newValue != null && newValue.isConnected())
            {
                DpsLog.d(DpsLogCategory.PINNING, "We're back online. Retrying pinning Operation if necessary.");
                PinManager.this.retryPinningIfNecessary();
            }
        }
    };

    private final Signal.Handler<Activity> _activityResumedHandler = new Signal.Handler<Activity>()
    {
        @Override
        public void onDispatch(Activity value)
        {
            // Only resuming a CollectionActivity triggers a retry; every other activity is
            // ignored.
            if (value instanceof CollectionActivity)
            {
                DpsLog.d(DpsLogCategory.PINNING, "Activity resumed. Retrying pinning Operation if necessary.");
                PinManager.this.retryPinningIfNecessary();
            }
        }
    };

    /**
     * Stores the dependencies and subscribes to the network and activity signals. It then either
     * clears every pin (in preflight mode with no stored account) or schedules a background pass
     * that resumes interrupted pins.
     */
    @Inject
    public PinManager(OperationFactory operationFactory,
                      BackgroundExecutor executor,
                      SignalFactory signalFactory,
                      NetworkUtils networkUtils,
                      ActivityLifecycleService activityLifecycleService,
                      DatabaseUtils databaseUtils,
                      PreferencesService preferencesService,
                      CollectionEvents collectionEvents,
                      ExceptionUtils exceptionUtils,
                      PinUtils pinUtils)
    {
        _operationFactory = operationFactory;
        _executor = executor;
        _databaseUtils = databaseUtils;
        _collectionEvents = collectionEvents;
        _exceptionUtils = exceptionUtils;
        _pinUtils = pinUtils;

        // We don't cleanup this signal. It lives for the life of the app.
        _networkUtils = networkUtils;
        _networkUtils.getNetworkChangedSignal().add(_networkChangedHandler);

        // We don't cleanup this signal. It lives for the life of the app.
        activityLifecycleService.getActivityResumedSignal().add(_activityResumedHandler);

        _operationAddedSignal = signalFactory.createSignal();

        _preferenceService = preferencesService;

        // In preflight mode, a null "PreflightAccountInfo" means no account has been recorded for
        // the pins on disk, so all pins are cleared. unpinAllCollections writes the current
        // profile's ID back after it finishes clearing.
        if(MainApplication.isPreflight() && _preferenceService.getString("PreflightAccountInfo") == null)
            unpinAllCollections();
        else
        {
            // Resume all collections that were pinning before the application quit
            // NOTE: This runs on the background executor
            _executor.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    // Get all of the pins currently managed by the app
                    List<FilteredCollection> collections = _databaseUtils.getCollectionsWithoutPinState(FilteredCollection.PinState.NONE, "lastAccessedTime", true);
                    DpsLog.d(DpsLogCategory.PINNING, "Found %d collection(s) that have a pin state", collections.size());

                    // Each resumed collection is pushed on top and pauses the one before it. As a
                    // result, the last collection resumed in this loop ends up on top and
                    // downloads first.
                    for (FilteredCollection collection : collections)
                    {
                        // If the collection isn't entitled (ie. expired) then unpin it
                        if (!collection.isEntitled(true))
                        {
                            unpinCollection(collection);
                        }
                        // If there's a pending pin operation
                        else if (collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS) || collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT))
                        {
                            List<CollectionElement> collectionElements = _databaseUtils.getCollectionElementsWithContentElement(collection);
                            // Without an element the pin operation cannot be built, so the
                            // collection is skipped and its in-progress state is left unchanged.
                            if (collectionElements.isEmpty())
                            {
                                DpsLog.e(DpsLogCategory.PINNING, "Failed to find a CollectionElement containing a PIN_IN_PROGRESS Collection. Unable to resume pinning. %s", collection.getId());
                                continue;
                            }

                            // Resume the pin operation
                            DpsLog.d(DpsLogCategory.PINNING, "Resuming pinning of FilteredCollection %s", collection.getId());
                            // The silent flag is restored from PIN_IN_PROGRESS_SILENT, so a pin
                            // that was silent stays silent after resuming. Only the first element
                            // found is used.
                            pinCollection(collectionElements.get(0), collection, collection.isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS_SILENT));
                        }
                    }
                }
            });
        }
    }

    /**
     * Pause any downloads associated with the PinManager.
     */
    public synchronized void pauseDownloads()
    {
        // If there is a collection being pinned then pause it
        if (!_pendingCollectionsStack.isEmpty())
        {
            // Only the top entry needs pausing, because entries beneath it were paused when
            // something was pushed over them.
            CollectionToPin collectionToPin = _pendingCollectionsStack.peek();
            PinCollectionOperationList operation = _pendingPinOperationsMap.get(collectionToPin.collection.getEntityId());
            if (operation == null)
            {
                DpsLog.w(DpsLogCategory.PINNING, "Unable to pause pin Operation. Could not locate operation for FilteredCollection %s", collectionToPin.collection.getId());
            }
            else
            {
                DpsLog.d(DpsLogCategory.PINNING, "Pausing pin manager download for FilteredCollection %s", collectionToPin.collection.getId());
                operation.pause();
            }
        }
        else
        {
            DpsLog.v(DpsLogCategory.PINNING, "Pin manager received pause request. Nothing to pause in pin manager.");
        }
    }

    /**
     * Resume any downloads associated with the PinManager.
     */
    public synchronized void resumeDownloads()
    {
        // If there is a collection being pinned then resume it
        if (!_pendingCollectionsStack.isEmpty())
        {
            // Resumes only the top entry, so the entries below stay paused and the stack order
            // holds.
            CollectionToPin collectionToPin = _pendingCollectionsStack.peek();
            PinCollectionOperationList operation = _pendingPinOperationsMap.get(collectionToPin.collection.getEntityId());
            if (operation == null)
            {
                DpsLog.w(DpsLogCategory.PINNING, "Unable to resume pin Operation. Could not locate operation for FilteredCollection %s", collectionToPin.collection.getId());
            }
            else
            {
                DpsLog.d(DpsLogCategory.PINNING, "Resuming pin manager download for FilteredCollection %s", collectionToPin.collection.getId());
                operation.resume();
            }
        }
        else
        {
            DpsLog.v(DpsLogCategory.PINNING, "Pin manager received resume request. Nothing to resume in pin manager.");
        }
    }

    /**
     * Makes the collection the active pin and returns its operation. An existing paused operation
     * is resumed; a failed or missing one is replaced by a new operation, which is then started.
     * The previous top is paused, not removed. Java monitors are reentrant, so
     * removeCollectionAndBeginNextPinInStack and retryPinningIfNecessary can call this while they
     * already hold the lock.
     */
    public synchronized Operation pinCollection(final CollectionElement collectionElement, final FilteredCollection collection, final boolean isSilent)
    {
        final String collectionId = collection.getId();
        DpsLog.i(DpsLogCategory.PINNING, "Requesting FilteredCollection become pinned: %s", collectionId);

        // Search the pending stack for this collection
        int index;
        CollectionToPin collectionToPin = null;
        Operation operation = null;
        // Scans from the top down. The same entity id on the same object means a resume. The same
        // entity id on a different object means an older version, whose entry is removed and whose
        // operation is cancelled before the scan continues. Removing at the current index does not
        // skip anything, because the loop moves to lower indexes next.
        for (index = _pendingCollectionsStack.size() - 1; index >= 0; index--)
        {
            CollectionToPin iterCollection = _pendingCollectionsStack.get(index);
            String entityId = iterCollection.collection.getEntityId();
            if (entityId != null && entityId.equals(collection.getEntityId()))
            {
                if (iterCollection.collection == collection) {
                    collectionToPin = iterCollection;
                    operation = _pendingPinOperationsMap.get(entityId);
                    DpsLog.d(DpsLogCategory.PINNING, "Found matching FilteredCollection at index %d for FilteredCollection %s", index, collectionId);
                    if(operation == null) {
                        DpsLog.w(DpsLogCategory.PINNING, "Found a matching FilteredCollection but not a matching Operation when trying to pin FilteredCollection %s", collectionId);
                    }
                    break;
                }
                else
                {
                    DpsLog.d(DpsLogCategory.PINNING, "We're pinning a different collection that has the same entityId. Cancelling other version before pinning this version. ENTITY_ID:\"%s\", OLD:\"%s\", NEW:\"%s\"", entityId, iterCollection.collection.getId(), collection.getId());

                    // Cancel any operation that was using this collection
                    _pendingCollectionsStack.remove(index);
                    Operation op = _pendingPinOperationsMap.remove(entityId);
                    if (op != null) {
                        //noinspection unchecked
                        op.cancel();
                    }
                }
            }
        }

        // If we didn't find a collection to resume then add one to the top
        FilteredCollection collectionToPause = null;
        boolean createNewOperation = false;
        boolean startNewOperation = false;
        // A stack entry whose operation is missing from the map is handled like a missing entry,
        // so a fresh CollectionToPin is created and pushed.
        if (collectionToPin == null || operation == null)
        {
            DpsLog.d(DpsLogCategory.PINNING, "Matching Operation was not found in the stack. Starting a new pin Operation for collection %s", collectionId);

            collectionToPin = new CollectionToPin(collectionElement, collection, isSilent);
            if (!_pendingCollectionsStack.isEmpty())
            {
                // The current top, if there is one, becomes the collection to pause before the new
                // entry is pushed over it.
                CollectionToPin topCollection = _pendingCollectionsStack.peek();
                collectionToPause = topCollection.collection;
            }
            _pendingCollectionsStack.push(collectionToPin);
            startNewOperation = true;
            createNewOperation = true;

            // Now that we have a pin layer then we need to monitor the network state
            _networkUtils.monitorNetworkState(this);
        }
        // If it's not at the top of the stack then move it to the top
        else
        {
            // Example: the stack is [A, B] with B on top, and a call for A finds A at index 0. A
            // is not on top, so B is marked for pausing, index 0 is removed and A is pushed,
            // giving [B, A].
            boolean isMatchAtTheTopOfTheStack = _pendingCollectionsStack.peek().collection == collectionToPin.collection;
            if (!isMatchAtTheTopOfTheStack)
            {
                // Pause the collection currently at the top and move this one to the top
                collectionToPause = _pendingCollectionsStack.peek().collection;
                _pendingCollectionsStack.remove(index);
                _pendingCollectionsStack.push(collectionToPin);
            }

            // If the collection we're pinning failed to pin then create a new pin operation
            if (operation.getState() == OperationState.FAILED)
            {
                DpsLog.d(DpsLogCategory.PINNING, "Matching Operation previously failed to pin. Creating a new Operation for collection %s", collectionId);

                // Drop the failed operation so a new one can be tracked in its place
                _pendingPinOperationsMap.remove(collectionToPin.collection.getEntityId());
                // The failed operation's map entry was removed above, so if the old operation
                // fires later, the completion handler's identity check ignores it.
                createNewOperation = true;
                startNewOperation = true;
            }
            // Otherwise resume the existing pin operation
            else
            {
                DpsLog.d(DpsLogCategory.PINNING, "Resuming Operation with state %s and was not at the top of the stack for collection %s", operation.getState(), collectionId);
                // A paused or running operation is resumed. This path is also taken when the entry
                // was already on top, as when removeCollectionAndBeginNextPinInStack calls in for
                // the new top.
                operation.resume();
            }
        }

        // Pause the collection we're bumping off the stack
        // NOTE: We're not bumping it off the stack. We're just pausing it and letting the
        // collection do all of the work. If it's lower on the stack then it will only be
        // resumed when everything above it is finished.
        if (collectionToPause != null)
        {
            // The paused collection's operation stays in both the map and the stack, so it is
            // resumed once the entries above it finish.
            final PinCollectionOperationList operationToPause = _pendingPinOperationsMap.get(collectionToPause.getEntityId());
            if (operationToPause != null)
            {
                DpsLog.d(DpsLogCategory.PINNING, "Pausing pin Operation from collection %s", operationToPause.getCollection().getId());
                operationToPause.pause();
            }
            else
            {
                DpsLog.w(DpsLogCategory.PINNING, "We have a collection to pause but an Operation was not found for collection %s", collectionToPause.getId());
            }
        }

        // If this is a new operation then kick it off and register for updates
        if (createNewOperation)
        {
            DpsLog.d(DpsLogCategory.PINNING, "Starting a new silent=%b pin Operation for collection %s", isSilent, collectionId);

            // createNewOperation and startNewOperation are always set together in this method, so
            // every new operation created here is also started below.
            final PinCollectionOperationList pinOperation = _operationFactory.createPinCollectionOperationList(collectionElement, collection, isSilent);

            operation = pinOperation;
            final CollectionToPin pinnedCollection = collectionToPin;
            // Three handlers are attached: one for removal (treated as completion), one for state
            // change and one for progress. They capture collection and pinnedCollection, so they
            // act on this entry even if the stack changes afterwards.
            collectionToPin.setOperation(pinOperation,
                    // Completion callback
                    new Signal.Handler<Operation<OperationProgress>>()
                    {
                        @Override public void onDispatch(Operation<OperationProgress> value)
                        {
                            // Takes the manager's monitor because the handler reads and changes
                            // the stack and the map. It acts only if the map still holds this
                            // exact operation for the entity id, so an operation that was replaced
                            // or cancelled is ignored.
                            synchronized (PinManager.this)
                            {
                                // Only handle the operation currently tracked for this collection
                                if (_pendingPinOperationsMap.get(collection.getEntityId()) == value)
                                {
                                    // Get the state of the operation
                                    OperationState state = value.getState();

                                    // If the pin failed without being pinned with error then keep it in the stack to retry later
                                    if (state == OperationState.FAILED && !collection.isPinStateSet(FilteredCollection.PinState.PINNED_WITH_ERROR))
                                    {
                                        // A failed operation stays in the map and on the stack, so
                                        // retryPinningIfNecessary or a later pinCollection can
                                        // replace it. A failure that set PINNED_WITH_ERROR is
                                        // treated as finished instead.
                                        DpsLog.d(DpsLogCategory.PINNING, "Pin Operation failed. Keeping Operation to retry later for collection %s", collectionId);
                                    }
                                    // Otherwise, we'll resume the next operation in the stack for the collection that was just pinned
                                    else
                                    {
                                        DpsLog.d(DpsLogCategory.PINNING, "Pin Operation completed with state %s for collection %s", state, collectionId);
                                        // Removes the entry and its map key, then resumes or
                                        // retries whatever is now on top.
                                        removeCollectionAndBeginNextPinInStack(collection);
                                    }

                                    // Silent pins get no notifications and no analytics events,
                                    // whatever their final state.
                                    if(!pinnedCollection.isSilent)
                                    {
                                        if (state == OperationState.COMPLETED)
                                        {
                                            _collectionEvents.trackDownloadCompleteByPinning(collection);
                                            _pinUtils.showDownloadCompletedNotification(collection);
                                        }
                                        else if (state == OperationState.FAILED)
                                        {
                                            // The operation's throwable is classified to pick the
                                            // message. NETWORK shows the no-internet notification;
                                            // FULL_DISK and OTHER show the same content-not-found
                                            // notification but record different events.
                                            ExceptionUtils.DownloadFailureType failureType = _exceptionUtils.getDownloadFailureType(value.getThrowable());
                                            switch (failureType)
                                            {
                                                case NETWORK:
                                                    _pinUtils.showDownloadFailedNoInternetNotification(collection);
                                                    break;
                                                case FULL_DISK:
                                                    // Show same message as OTHER but track differently
                                                    _pinUtils.showDownloadFailedContentNotFoundNotification(collection);
                                                    _collectionEvents.trackDownloadTerminatedByNoStorage(collection);
                                                    break;
                                                case OTHER:
                                                    _pinUtils.showDownloadFailedContentNotFoundNotification(collection);
                                                    _collectionEvents.trackDownloadTerminatedByError(collection);
                                                    break;
                                                default:
                                                    DpsLog.e(DpsLogCategory.PINNING, "Unhandled failure type " + failureType);
                                                    break;
                                            }
                                        }
                                    }
                                }
                                else
                                {
                                    DpsLog.w(DpsLogCategory.PINNING, "Operation completed but was not found in the pending Operations map. %s", collectionId);
                                }

                                // Runs for every removal, including operations ignored by the
                                // identity check above.
                                PinNotificationService.updateNotificationDisplay();
                            }
                        }
                    },
                    // State Changed Callback
                    new Signal.Handler<Operation<OperationProgress>>()
                    {
                        @Override public void onDispatch(Operation<OperationProgress> value)
                        {
                            OperationState state = value.getState();
                            // Only a move to ACTIVE refreshes the notification display; every
                            // other state is ignored by this handler.
                            switch (state)
                            {
                                case ACTIVE:
                                    PinNotificationService.updateNotificationDisplay();
                                    break;
                            }
                        }
                    },
                    // Progress Changed Callback
                    new Signal.Handler<Operation<OperationProgress>>()
                    {
                        @Override public void onDispatch(Operation<OperationProgress> value)
                        {
                            // Every progress event refreshes the notification's progress display.
                            PinNotificationService.updateNotificationProgress();
                        }
                    });

            // Track the new operation
            _pendingPinOperationsMap.put(collection.getEntityId(), pinOperation);
            // Listeners hear of the new operation after it is in the map, so getPinOperation
            // already returns it, but before it is started.
            _operationAddedSignal.dispatch(collection);

            // Start the operation if necessary
            if (startNewOperation) {
                try
                {
                    // The operation was created just above, so this is its first start. A
                    // DoubleStartException is only logged.
                    pinOperation.start();
                }
                catch (Operation.DoubleStartException e)
                {
                    DpsLog.wtf(DpsLogCategory.PINNING, "Double starting a newly created Operation.");
                }
            }
        }

        // Returns either the resumed existing operation or the newly created one.
        return operation;
    }

    /**
     * Cancels any pending pin for the entity id, then runs the collection's own unpin operation.
     * Only the map and stack work is done under the monitor; the unpin operation is obtained and
     * resumed after the lock is released.
     */
    public Operation unpinCollection(FilteredCollection collection)
    {
        DpsLog.i(DpsLogCategory.PINNING, "Requesting collection become unpinned: %s", collection.getId());

        synchronized (this)
        {
            // If a pin operation is pending for this collection then cancel it
            if (_pendingPinOperationsMap.containsKey(collection.getEntityId()))
            {
                // The lookup is by entity id, so a pending pin is cancelled even if it belongs to
                // a different object with the same entity id. Removing it also resumes whatever is
                // now on top.
                _pendingPinOperationsMap.get(collection.getEntityId()).cancel();
                removeCollectionAndBeginNextPinInStack(collection);
            }
        }

        // Unpin the actual collection
        Operation op = collection.getOrCreateUnpinOperation();
        // Runs whether or not a pin was pending for this collection.
        op.resume();
        return op;
    }

    /**
     * The stored preflight account is cleared first. If the app stops before the background pass
     * finishes, the key is still null, so the next start in preflight mode clears the pins again.
     */
    public void unpinAllCollections()
    {
        DpsLog.d(DpsLogCategory.PINNING, "Unpinning requested - for clearing all collections");

        // Clear the stored preflight account info
        _preferenceService.setString("PreflightAccountInfo", null);

        // NOTE: This runs on the background executor
        _executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // Loop through all known pinned collections and unpin them
                for (FilteredCollection filteredCollection : _databaseUtils.getCollectionsWithoutPinState(FilteredCollection.PinState.NONE, "lastAccessedTime", true))
                {
                    // If the current pin state of this collection is not NONE then unpin it
                    if(!filteredCollection.isPinStateSet(FilteredCollection.PinState.NONE))
                    {
                        unpinCollection(filteredCollection);
                    }
                }
                // Outside preflight mode the key stays null, which the constructor does not check.
                if(MainApplication.isPreflight())
                {
                    // With no signed-in profile, nothing is stored and the key stays null.
                    AdobeAuthUserProfile profile = AdobeUXAuthManager.getSharedAuthManager().getUserProfile();
                    // Remember the account the collections were cleared for
                    if(profile != null)
                        _preferenceService.setString("PreflightAccountInfo", profile.getAdobeID());
                }
            }
        });
    }

    /**
     * Unlike the constructor's pass, this one calls isEntitled() without an argument and only
     * unpins; it never resumes in-progress pins.
     */
    public void unpinNonEntitledCollections()
    {
        DpsLog.d(DpsLogCategory.PINNING, "Unpinning requested - for clearing collections that are not entitled");

        // NOTE: This runs on the background executor
        _executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // Loop through all known pinned collections
                for (FilteredCollection filteredCollection : _databaseUtils.getCollectionsWithoutPinState(FilteredCollection.PinState.NONE, "lastAccessedTime", true))
                {
                    // If the collection isn't entitled then unpin it
                    if(!filteredCollection.isEntitled())
                    {
                        unpinCollection(filteredCollection);
                    }
                }
            }
        });
    }

    /**
     * Drops the map entry for the entity id and the stack entry for this exact object. It then
     * resumes the new top through pinCollection, or stops network monitoring once the stack is
     * empty.
     */
    private synchronized void removeCollectionAndBeginNextPinInStack(FilteredCollection collection)
    {
        // Remove the collection's operation and its entry in the stack
        _pendingPinOperationsMap.remove(collection.getEntityId());

        boolean removedCollection = false;
        int index = 0;
        // Searches from the bottom by object identity; only the first match is removed.
        while (index <= _pendingCollectionsStack.size() - 1)
        {
            CollectionToPin collectionToPin = _pendingCollectionsStack.get(index);
            if (collectionToPin.collection == collection)
            {
                _pendingCollectionsStack.remove(collectionToPin);
                removedCollection = true;
                break;
            }
            index++;
        }

        // Resume the next pin operation in the stack
        if (!_pendingCollectionsStack.isEmpty())
        {
            CollectionToPin collectionToPin = _pendingCollectionsStack.peek();
            Operation operation = _pendingPinOperationsMap.get(collectionToPin.collection.getEntityId());
            if (operation != null)
            {
                // If this collection was not in the stack, the top entry is left as it is.
                if(removedCollection)
                {
                    DpsLog.d(DpsLogCategory.PINNING, "Resuming or retrying next pin operation in the stack for collection %s", collectionToPin.collection.getId());

                    // A paused operation is resumed; a failed one gets a new Operation
                    pinCollection(collectionToPin.collectionElement, collectionToPin.collection, collectionToPin.isSilent);
                }
                else
                {
                    DpsLog.d(DpsLogCategory.PINNING, "Not resuming next pin operation in the stack because the collection to remove was not found - collection %s", collectionToPin.collection.getId());
                }
            }
            else
            {
                DpsLog.w(DpsLogCategory.PINNING, "Next operation in the stack did not match an existing Operation - collection %s", collectionToPin.collection.getId());
            }
        }
        else
        {
            // The stack is empty so we no longer need to monitor the network state
            _networkUtils.stopMonitoringNetworkState(this);

            DpsLog.d(DpsLogCategory.PINNING, "Pin stack is empty. Done downloading pinned collections.");
        }
    }

    /**
     * Returns the signal itself, so callers subscribe to it directly. The signal fires from
     * pinCollection while the monitor is held.
     */
    public Signal<FilteredCollection> getOperationAddedSignal()
    {
        return _operationAddedSignal;
    }

    public synchronized PinCollectionOperationList getPinOperation(FilteredCollection collection)
    {
        PinCollectionOperationList op = _pendingPinOperationsMap.get(collection.getEntityId());
        // The map is keyed by entity id, so an entry created for a different object with the same
        // entity id gives null here.
        if (op != null && op.getCollection() != collection)
            op = null;
        return op;
    }

    /**
     * Returns the top entry only when it is not silent. A silent top gives null even if non-silent
     * entries lie below it.
     */
    public synchronized CollectionToPin getTopPinCollection()
    {
        CollectionToPin collection = null;
        if (!_pendingCollectionsStack.isEmpty())
        {
            collection = _pendingCollectionsStack.peek();
            if (collection.isSilent)
            {
                collection = null;
            }
        }
        return collection;
    }

    public synchronized Stack<CollectionToPin> getPendingCollectionsClone()
    {
        //noinspection unchecked
        Stack<CollectionToPin> clone = (Stack<CollectionToPin>) _pendingCollectionsStack.clone();

        //noinspection ForLoopReplaceableByForEach
        for (Iterator<CollectionToPin> it = clone.iterator(); it.hasNext(); )
        {
            CollectionToPin collection = it.next();
            if (collection.isSilent)
            {
                it.remove();
            }
        }

        return clone;
    }

    /**
     * Retries only the top entry, and only if its operation is FAILED. pinCollection then drops
     * the failed operation and starts a new one. Failed entries lower in the stack wait until they
     * reach the top.
     */
    private synchronized void retryPinningIfNecessary()
    {
        // If the collection at the top of the stack failed to pin then retry it
        if (!_pendingCollectionsStack.isEmpty())
        {
            CollectionToPin collectionToPin = _pendingCollectionsStack.peek();
            Operation op = _pendingPinOperationsMap.get(collectionToPin.collection.getEntityId());
            if (op != null && op.getState() == OperationState.FAILED)
            {
                pinCollection(collectionToPin.collectionElement, collectionToPin.collection, collectionToPin.isSilent);
            }
        }
    }

    /**
     * One stack entry: the collection, the element used to build its pin operation, and the silent
     * flag. The operation and its three handlers stay null until setOperation runs.
     */
    static class CollectionToPin
    {
        private PinCollectionOperationList _operation = null;
        private Signal.Handler<Operation<OperationProgress>> _removedHandler = null;
        private Signal.Handler<Operation<OperationProgress>> _stateChangedHandler = null;
        private Signal.Handler<Operation<OperationProgress>> _progressChangedHandler = null;

        public final CollectionElement collectionElement;
        public final FilteredCollection collection;
        final boolean isSilent;

        CollectionToPin(CollectionElement collectionElement, FilteredCollection collection, boolean isSilent)
        {
            this.collectionElement = collectionElement;
            this.collection = collection;
            this.isSilent = isSilent;
        }

        /**
         * Adds each handler to the matching signal of the given operation. Handlers from an
         * earlier call are not removed here.
         */
        public synchronized void setOperation(PinCollectionOperationList operation,
                                              Signal.Handler<Operation<OperationProgress>> removedHandler,
                                              Signal.Handler<Operation<OperationProgress>> stateChangedHandler,
                                              Signal.Handler<Operation<OperationProgress>> progressChangedHandler)
        {
            _operation = operation;
            _removedHandler = removedHandler;
            _operation.getRemovedSignal().add(_removedHandler);
            _stateChangedHandler = stateChangedHandler;
            _operation.getStateChangeSignal().add(_stateChangedHandler);
            _progressChangedHandler = progressChangedHandler;
            _operation.getProgressSignal().add(_progressChangedHandler);
        }

        public synchronized PinCollectionOperationList getOperation()
        {
            return _operation;
        }
    }
}
