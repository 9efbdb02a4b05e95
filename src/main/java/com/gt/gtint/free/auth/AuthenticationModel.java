/*
 * Exposes the sign-in state to the UI by reading it from the entitlement service and
 * re-dispatching the service's changes under this model's own property names. A handler on the
 * service's changed signal turns "isAuthenticated" into "isSignedIn" and forwards
 * "hasAuthentication", keeping the old and new values. Construction also starts a background
 * refresh of the project info. Sign-in and sign-out are operations built by a lazily created
 * factory with this model as their owner; the delegate tracks the current state-changing
 * operation, which signIn and signOut check under the model's lock so that a repeated request
 * reuses or ignores the one in progress.
 */
package com.gt.gtint.free.auth;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.entitlement.EntitlementService;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationFactory;
import com.gt.gtint.free.operation.OperationOwner;
import com.gt.gtint.free.operation.OperationOwnerDelegate;
import com.gt.gtint.free.operation.SignInOperation;
import com.gt.gtint.free.operation.SignOutOperation;
import com.gt.gtint.free.signal.PropertyChange;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.utils.ModificationKey;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;

import java.io.IOException;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import dagger.Lazy;

/**
 * The reader's sign-in state as the UI sees it ("isSignedIn", "hasAuthentication"), following the
 * entitlement service; owner of the sign-in and sign-out operations.
 */
@Singleton
public class AuthenticationModel implements OperationOwner
{
    private final EntitlementService _entitlementService;
    /** Lazy: the factory's own dependencies are not needed until the first sign-in or sign-out. */
    private final Lazy<OperationFactory> _operationFactory;
    private final BackgroundExecutor _executor;
    private final SignalFactory.SignalImpl<List<PropertyChange<AuthenticationModel>>> _changedSignal;
    /**
     * Does the owner bookkeeping; the four OperationOwner methods at the end of the class forward
     * to it.
     */
    private final OperationOwnerDelegate _operationOwnerDelegate = new OperationOwnerDelegate(null);

    /** Held here because signals keep their handlers weakly. */
    private final Signal.Handler<PropertyChange<AuthenticationProvider>> _providerChangedHandler = new Signal.Handler<PropertyChange<AuthenticationProvider>>()
    {
        @Override
        public void onDispatch(PropertyChange<AuthenticationProvider> change)
        {
            if ("isAuthenticated".equals(change.getPropertyName()))
            {
                // The old and new values are passed on unchanged; only the property name differs
                // from the provider's.
                _changedSignal.dispatch(PropertyChange.createList(AuthenticationModel.this, "isSignedIn", change.getOldValue(), change.getNewValue()));
            }
            else if ("hasAuthentication".equals(change.getPropertyName()))
            {
                _changedSignal.dispatch(PropertyChange.createList(AuthenticationModel.this, "hasAuthentication", change.getOldValue(), change.getNewValue()));
            }
        }
    };

    @Inject
    public AuthenticationModel(EntitlementService entitlementService, Lazy<OperationFactory> operationFactory,
                               BackgroundExecutor executor, SignalFactory signalFactory)
    {
        _entitlementService = entitlementService;
        _operationFactory = operationFactory;
        _executor = executor;
        _changedSignal = signalFactory.createSignal();
        // The handler is registered before the refresh below is queued, so a change that the
        // refresh causes is not missed.
        _entitlementService.getChangedSignal().add(_providerChangedHandler);

        // Learn what sign-in the project offers (the stored answer holds until then).
        _executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Runs on the executor because it can do I/O; a failure is only logged and is
                    // not retried here.
                    _entitlementService.refreshProjectInfo();
                }
                catch (IOException e)
                {
                    DpsLog.w(DpsLogCategory.AUTHENTICATION, e, "Project info refresh failed");
                }
            }
        });
    }

    public Signal<List<PropertyChange<AuthenticationModel>>> getChangedSignal()
    {
        return _changedSignal;
    }

    public boolean isSignedIn()
    {
        return _entitlementService.isAuthenticated();
    }

    /**
     * Whether the project offers sign-in (the drawer shows its entry only then).
     */
    public boolean hasAuthentication()
    {
        return _entitlementService.hasAuthentication();
    }

    public boolean isAuthenticationUsingWebView()
    {
        return _entitlementService.isAuthenticationUsingWebView();
    }

    /**
     * Starts a sign-in with the credentials, or returns the one in progress.
     */
    public SignInOperation signIn(String username, String password)
    {
        // Holding the model's lock across the check and the start keeps concurrent signIn or
        // signOut calls from interleaving between them.
        synchronized (this)
        {
            final Operation<?> current = getCurrentStateChangingOperation();
            // Only a running sign-in is reused, even one started with other credentials; a running
            // sign-out does not keep a new sign-in from starting.
            if (current instanceof SignInOperation)
            {
                return (SignInOperation) current;
            }
            final SignInOperation operation = _operationFactory.get().createSignIn(this, username, password);
            start(operation);
            return operation;
        }
    }

    /**
     * Starts a sign-out unless one is in progress.
     */
    public void signOut()
    {
        synchronized (this)
        {
            // Only another sign-out blocks this one; a running sign-in does not.
            if (getCurrentStateChangingOperation() instanceof SignOutOperation)
            {
                return;
            }
            start(_operationFactory.get().createSignOut(this));
        }
    }

    private void start(Operation<?> operation)
    {
        try
        {
            // The operation runs on the same background executor as the project info refresh.
            operation.start(_executor);
        }
        catch (Operation.DoubleStartException e)
        {
            // Every operation passed here was just created, so a double start is not expected and
            // is only logged.
            DpsLog.e(DpsLogCategory.AUTHENTICATION, e, "Unexpected DoubleStartException");
        }
    }

    @Override
    public Operation<?> getCurrentStateChangingOperation()
    {
        return _operationOwnerDelegate.getCurrentStateChangingOperation();
    }

    @Override
    public void registerOperation(Operation<?> operation)
    {
        _operationOwnerDelegate.registerOperation(operation);
    }

    @Override
    public void operationComplete(Operation<?> operation)
    {
        _operationOwnerDelegate.operationComplete(operation);
    }

    @Override
    public boolean validateKey(ModificationKey key)
    {
        return _operationOwnerDelegate.validateKey(key);
    }
}
