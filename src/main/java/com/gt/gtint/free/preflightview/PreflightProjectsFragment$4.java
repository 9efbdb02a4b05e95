package com.gt.gtint.free.preflightview;

class PreflightProjectsFragment$4 implements Runnable {

    PreflightProjectsFragment$4(PreflightProjectsFragment fragment) {
        this.fragment = fragment;
    }

    final PreflightProjectsFragment fragment;

    /**
     * Wraps showProjectView in a Runnable so it can be posted to another thread, such as the UI
     * thread.
     */
    public void run() {
        fragment.showProjectView();
    }
}
