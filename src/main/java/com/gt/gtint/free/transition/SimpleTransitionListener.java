/*
 * Implements every TransitionListener callback as a no-op. A subclass or anonymous class can then
 * override just one callback, such as onTransitionEnd, and keep do-nothing behavior for the rest.
 */
package com.gt.gtint.free.transition;

import android.transition.Transition;

/**
 * A transition listener with empty callbacks, so subclasses override only what they need.
 */
public class SimpleTransitionListener implements Transition.TransitionListener {

    @Override
    public void onTransitionStart(Transition transition) {
    }

    @Override
    public void onTransitionEnd(Transition transition) {
    }

    @Override
    public void onTransitionCancel(Transition transition) {
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }
}
