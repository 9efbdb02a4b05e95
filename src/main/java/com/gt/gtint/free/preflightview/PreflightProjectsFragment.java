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
 * <p>
 * Its swipe listener, span lookup and UI-thread runnable are the existing classes
 * PreflightProjectsFragment$2, $3 and $4; the accounts handler below is its only anonymous class
 * ($1), so that no other anonymous class takes one of those names.
 */
public class PreflightProjectsFragment extends Fragment {

    @Inject
    ThreadUtils _threadUtils;
    @Inject
    PreflightModel _preflightModel;

    // Read by PreflightProjectsFragment$3 for the span of each position.
    PreflightProjectsAdapter _projectsAdapter;

    private final List<Object> _items = new ArrayList<Object>();
    private SwipeRefreshLayout _swipeRefreshLayout;

    // The refresh result arrives on the model's background thread, so the view is rebuilt on the UI
    // thread.
    private final Signal.Handler<List<MasterAccount>> _accountsRefreshedHandler = new Signal.Handler<List<MasterAccount>>() {
        @Override
        public void onDispatch(List<MasterAccount> accounts) {
            _threadUtils.runOnUiThread(new PreflightProjectsFragment$4(PreflightProjectsFragment.this));
        }
    };

    public PreflightProjectsFragment() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_preflight_projects, container, false);

        _swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.projects_swipe_refresh);
        _swipeRefreshLayout.setOnRefreshListener(new PreflightProjectsFragment$2(this));

        // Project cards sit side by side; headers and error rows take the whole row.
        final int columns = MainApplication.isTablet() ? 3 : 2;
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), columns);
        layoutManager.setSpanSizeLookup(new PreflightProjectsFragment$3(this, columns));

        _projectsAdapter = new PreflightProjectsAdapter(getActivity(), _items);
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.projects_recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(_projectsAdapter);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        _preflightModel.getAccountListRefreshedSignal().add(_accountsRefreshedHandler);

        // The stored accounts are shown at once; an empty or missing list waits for the refresh,
        // so "no access" is not shown while the accounts are still loading.
        final List<MasterAccount> accounts = _preflightModel.getAccounts();
        if (accounts != null && !accounts.isEmpty()) {
            updateItems();
        }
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
        _projectsAdapter.notifyDataSetChanged();
    }
}
