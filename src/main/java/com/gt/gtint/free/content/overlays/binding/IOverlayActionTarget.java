/*
 * Declares a receiver that carries out an overlay action for an event and reports finishing or
 * cancellation through a delegate.
 */
package com.gt.gtint.free.content.overlays.binding;

import com.gt.gtint.free.articlemodel.OnEventOverlayBinding;
import com.gt.gtint.free.articlemodel.OverlayAction;

public interface IOverlayActionTarget {
    interface ExecutionDelegate {
        void done();
        void cancel();
    }

    void executeAction(OverlayAction action, ExecutionDelegate delegate, OnEventOverlayBinding.Type event);
}
