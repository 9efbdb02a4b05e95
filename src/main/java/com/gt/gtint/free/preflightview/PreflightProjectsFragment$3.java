package com.gt.gtint.free.preflightview;

import android.support.v7.widget.GridLayoutManager;

class PreflightProjectsFragment$3 extends GridLayoutManager.SpanSizeLookup {

    PreflightProjectsFragment$3(PreflightProjectsFragment fragment, int columns) {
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
