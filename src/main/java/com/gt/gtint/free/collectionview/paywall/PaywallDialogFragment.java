/*
 * Shows a full-screen translucent dialog for one collection and closes it once the user signs in
 * or gains an entitlement that covers that collection. showDialog passes only the collection id in
 * the arguments. onAttach injects the services, then onCreateDialog reloads the collection, builds
 * the paywall view and subscribes two handlers to the authentication and entitlement signals.
 * onDestroyView removes those same handler instances.
 */
package com.gt.gtint.free.collectionview.paywall;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.WindowManager;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.auth.AuthenticationModel;
import com.gt.gtint.free.entitlement.EntitlementService;
import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.signal.PropertyChange;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.utils.DatabaseUtils;
import com.gt.gtint.free.utils.factories.ViewFactory;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * Displays the paywall for a Collection that has entitlement or login restrictions
 */

public class PaywallDialogFragment extends DialogFragment {

    /**
     * Injected fields stay null until onAttach runs the graph injection, so they can be used only
     * from onCreateDialog onward.
     */
    @Inject
    AuthenticationModel _authenticationModel;

    @Inject
    EntitlementService _entitlementService;

    @Inject
    DatabaseUtils _databaseUtils;

    @Inject
    ViewFactory _viewFactory;

    /**
     * Loaded in onCreateDialog; the entitlement handler checks it for null before comparing
     * product ids.
     */
    private Collection _collection = null;
    private PaywallView _paywallView = null;

    /**
     * The tag lookup keeps at most one paywall per fragment manager, and
     * executePendingTransactions adds it at once so an immediate second call finds it and does
     * nothing. A null activity is ignored, but collection must be non-null.
     */
    public static void showDialog(final Activity activity, final Collection collection) {
        FragmentManager fm = activity == null ? null : activity.getFragmentManager();

        if (fm != null) {
            Fragment prev = fm.findFragmentByTag("PaywallDialog");
            if (prev == null) {
                PaywallDialogFragment df = new PaywallDialogFragment();
                Bundle args = new Bundle();

                args.putString("collectionId", collection.getId());

                df.setArguments(args);
                df.show(fm, "PaywallDialog");
                fm.executePendingTransactions();
            }
        }
    }

    /**
     * Uses the same tag as showDialog and does nothing when no such dialog exists.
     */
    public static void dismissDialog(final Activity activity) {
        FragmentManager fm = activity == null ? null : activity.getFragmentManager();

        if (fm != null) {
            DialogFragment prev = (DialogFragment) fm.findFragmentByTag("PaywallDialog");

            if (prev != null) {
                prev.dismiss();
            }
        }
    }

    /**
     * Injection happens here, before onCreateDialog reads the injected fields, and needs the
     * application context to be a MainApplication.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainApplication) activity.getApplicationContext()).getApplicationGraph().inject(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        // A missing bundle throws IllegalArgumentException, while a bundle without the id throws
        // IllegalStateException.
        if (args == null) {
            throw new IllegalArgumentException("We should have a bundle containing a Collection Id");
        }

        String collectionId = args.getString("collectionId");
        if (collectionId == null) {
            throw new IllegalStateException("Bundle should contain a Collection Id");
        }

        _collection = _databaseUtils.getCollection(collectionId);
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        _paywallView = _viewFactory.createPaywallView(getActivity(), null, _collection, _collection);
        _authenticationModel.getChangedSignal().add(_authenticationChangedHandler);
        _entitlementService.getEntitlementsChangedSignal().add(_entitlementsChangedHandler);
        _paywallView.updateAuthenticationState();
        dialog.setContentView(_paywallView);
        // The window pans instead of resizing when the soft keyboard opens, and a tap outside
        // cancels the dialog.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _authenticationModel.getChangedSignal().remove(_authenticationChangedHandler);
        _entitlementService.getEntitlementsChangedSignal().remove(_entitlementsChangedHandler);
    }

    /**
     * Acts only on changes named isSignedIn and reads the current state from the model;
     * dismissAllowingStateLoss lets it close even after the activity saved its state.
     */
    private final Signal.Handler<List<PropertyChange<AuthenticationModel>>> _authenticationChangedHandler = new Signal.Handler<List<PropertyChange<AuthenticationModel>>>(){
        @Override
        public void onDispatch(final List<PropertyChange<AuthenticationModel>> dataBeans) {
            for (PropertyChange<AuthenticationModel> propertyChange : dataBeans) {
                if (propertyChange.getPropertyName().equals("isSignedIn")) {
                    boolean isSignedIn = _authenticationModel.isSignedIn();
                    if (isSignedIn) {
                        dismissAllowingStateLoss();
                    }
                }
            }
        }
    };

    /**
     * Dismisses when any changed product id belongs to the collection: changes [a, b] against
     * collection ids [b, c] are not disjoint, so it closes; [a] alone leaves it open.
     */
    private final Signal.Handler<List<String>> _entitlementsChangedHandler = new Signal.Handler<List<String>>() {
        @Override
        public void onDispatch(final List<String> productIds) {
            if (_collection != null && !Collections.disjoint(productIds, _collection.getProductIds()))
                dismissAllowingStateLoss();
        }
    };
}
