/*
 * Shows accounts and their publications in a RecyclerView grid fed from the flat _items list of
 * mixed objects. onStart subscribes to the model's refreshed signal, shows any stored accounts,
 * turns on the spinner and asks the model to refresh. The signal handler posts a
 * ShowProjectViewRunnable to the UI thread; it stops the spinner and rebuilds _items through
 * updateItems. onStop unsubscribes, so no handler runs for refreshes that finish while the
 * fragment is stopped.
 */
package com.gt.gtint.free.preflightview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.R;
import com.gt.gtint.free.model.preflight.MasterAccount;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The grid of the signed-in user's accounts and their projects, refreshed from AMAS when shown and
 * on pull to refresh.
 */
public class PreflightProjectsFragment extends Fragment {

    @Inject
    ThreadUtils _threadUtils;
    @Inject
    PreflightModel _preflightModel;

    // Read by ProjectSpanSizeLookup for the span of each position.
    PreflightProjectsAdapter _projectsAdapter;

    /**
     * Holds, in display order, MasterAccount headers, publication objects and error-row markers.
     * It is the list handed to the adapter, and updateItems refills it in place before notifying.
     */
    private final List<Object> _items = new ArrayList<Object>();
    private SwipeRefreshLayout _swipeRefreshLayout;

    // The refresh result arrives on the model's background thread, so the view is rebuilt on the UI
    // thread.
    private final Signal.Handler<List<MasterAccount>> _accountsRefreshedHandler = new Signal.Handler<List<MasterAccount>>() {
        @Override
        public void onDispatch(List<MasterAccount> accounts) {
            // A new runnable is posted for each dispatch. It reads the accounts back from the
            // model rather than from this argument.
            _threadUtils.runOnUiThread(new ShowProjectViewRunnable(PreflightProjectsFragment.this));
        }
    };

    public PreflightProjectsFragment() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_preflight_projects, container, false);

        _swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.projects_swipe_refresh);
        _swipeRefreshLayout.setOnRefreshListener(new RefreshAccountsListener(this));

        // Project cards sit side by side; headers and error rows take the whole row.
        final int columns = MainApplication.isTablet() ? 3 : 2;
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), columns);
        // The lookup reads _projectsAdapter through the fragment. The adapter is set just below,
        // before the RecyclerView is given either one, so it exists before layout asks for spans.
        layoutManager.setSpanSizeLookup(new ProjectSpanSizeLookup(this, columns));

        _projectsAdapter = new PreflightProjectsAdapter(getActivity(), _items);
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.projects_recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(_projectsAdapter);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribing before refreshAccounts means even a quick result reaches the handler.
        _preflightModel.getAccountListRefreshedSignal().add(_accountsRefreshedHandler);

        // The stored accounts are shown at once; an empty or missing list waits for the refresh,
        // so "no access" is not shown while the accounts are still loading.
        final List<MasterAccount> accounts = _preflightModel.getAccounts();
        if (accounts != null && !accounts.isEmpty()) {
            updateItems();
        }
        // The spinner is turned on at every start, even when stored accounts are already shown,
        // until the refreshed signal arrives.
        _swipeRefreshLayout.setRefreshing(true);
        _preflightModel.refreshAccounts();
    }

    @Override
    public void onStop() {
        _preflightModel.getAccountListRefreshedSignal().remove(_accountsRefreshedHandler);
        super.onStop();
    }

    /**
     * Shows the accounts as they are after a refresh and ends the refresh spinner.
     */
    void showProjectView() {
        // A result can be posted after the view is gone.
        if (_swipeRefreshLayout == null || getActivity() == null) {
            return;
        }
        _swipeRefreshLayout.setRefreshing(false);
        updateItems();
    }

    /**
     * Each account's header followed by its projects (or a "no projects" row); a single
     * "no accounts" row when there are none.
     */
    private void updateItems() {
        // Rebuilt from scratch on each call. For example, two accounts, the first with 3
        // publications and the second with none, give 6 items: header, 3 publications, header,
        // NoProjectsError.
        _items.clear();
        final List<MasterAccount> accounts = _preflightModel.getAccounts();
        if (accounts == null || accounts.isEmpty()) {
            _items.add(new PreflightProjectsAdapter.NoAccountsError());
        } else {
            for (MasterAccount account : accounts) {
                _items.add(account);
                if (account.getPublications() == null || account.getPublications().isEmpty()) {
                    _items.add(new PreflightProjectsAdapter.NoProjectsError());
                } else {
                    _items.addAll(account.getPublications());
                }
            }
        }
        // A full-data notification, since any row may have changed.
        _projectsAdapter.notifyDataSetChanged();
    }

    // Refresh accounts model
    static class RefreshAccountsListener implements SwipeRefreshLayout.OnRefreshListener {

        RefreshAccountsListener(PreflightProjectsFragment fragment) {
            this.fragment = fragment;
        }

        final PreflightProjectsFragment fragment;

        /**
         * Swipe-to-refresh only starts an account reload; ending the spinner is left to whoever
         * handles the refreshed accounts.
         */
        public void onRefresh() {
            // The refreshed signal then reaches the handler registered in onStart, whose posted
            // runnable calls showProjectView and clears the spinner.
            fragment._preflightModel.refreshAccounts();
        }
    }

    static class ProjectSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

        ProjectSpanSizeLookup(PreflightProjectsFragment fragment, int columns) {
            super();
            this.fragment = fragment;
            this.columns = columns;
        }

        final PreflightProjectsFragment fragment;
        private final int columns;

        /**
         * Publication cards take one column each; headers, errors and unknown types span the full row.
         * For example, with 3 columns, cards sit three per row under a full-width header.
         */
        public int getSpanSize(int position) {
            int ret;
            // View type 1 takes one column; 0 and every other type take the full row. With 2
            // columns, a header returns 2 and each card 1, so five cards fill rows of 2, 2 and 1.
            switch (fragment._projectsAdapter.getItemViewType(position)) {
            case 0:
            default:
                ret = columns;
                break;

            case 1:
                ret = 1;
                break;
            }
            return ret;
        }
    }

    static class ShowProjectViewRunnable implements Runnable {

        ShowProjectViewRunnable(PreflightProjectsFragment fragment) {
            this.fragment = fragment;
        }

        final PreflightProjectsFragment fragment;

        /**
         * Wraps showProjectView in a Runnable so it can be posted to another thread, such as the UI
         * thread.
         */
        public void run() {
            // showProjectView touches views, which is why the signal handler posts this runnable
            // through runOnUiThread.
            fragment.showProjectView();
        }
    }
}
