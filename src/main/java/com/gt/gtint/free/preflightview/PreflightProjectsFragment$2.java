package com.gt.gtint.free.preflightview;

import android.support.v4.widget.SwipeRefreshLayout;

// Refresh accounts model
class PreflightProjectsFragment$2 implements SwipeRefreshLayout.OnRefreshListener {

    PreflightProjectsFragment$2(PreflightProjectsFragment fragment) {
        this.fragment = fragment;
    }

    final PreflightProjectsFragment fragment;

    /**
     * Swipe-to-refresh only starts an account reload; ending the spinner is left to whoever
     * handles the refreshed accounts.
     */
    public void onRefresh() {
        fragment._preflightModel.refreshAccounts();
    }
}
