package com.gt.gtint.free.content.overlays.binding;

import com.gt.gtint.free.articlemodel.MatchOverlayBinding;
import com.gt.gtint.free.articlemodel.OnEventOverlayBinding;
import com.gt.gtint.free.content.overlays.IOverlayView;
import com.gt.gtint.free.signal.Signal;

public interface IBindableOverlayView extends IOverlayView {
    /**
     * Mutable carrier passed through the property change signal; view identifies which overlay
     * raised the change.
     */
    final class PropertyChange {
        public IBindableOverlayView view;
        public String name;
        public String value;
    }

    /**
     * Payload for the event signal, pairing the emitting view with the event type that fired.
     */
    final class Event {
        public IBindableOverlayView view;
        public OnEventOverlayBinding.Type type;
    }

    /**
     * Listeners subscribe here to react when a bound property of this view changes.
     */
    Signal<PropertyChange> getPropertyChangeSignal();
    Signal<Event> getEventSignal();

    /**
     * Applies a match binding to this view; animated selects whether the visual change is
     * transitioned.
     */
    void handleMatch(MatchOverlayBinding match, boolean animated);


    /**
     * Register child overlay views for binding. This function should be called by the
     * manager of this bindable object (e.g. parent overlay view) to let the child know
     * that it should be ready to start processing binding actions.
     *
     * This will inherently target all sub-sub-children as well, since each child will
     * invoke this function for it's children, and so on.
     *
     * @param bindingService - the binding service
     */
    void registerChildrenForBinding(OverlayBindingActionService bindingService);

    /**
     * Stop processing binding actions and effectively render this overlay unbindable.
     * This should be used when a binding group has been executed and when displaying
     * new overlay content.
     *
     * This will effectively also stop any child bindings since each child is expected to
     * inform it's own children to stop binding as well, and so on.
     *
     * @param bindingService - the binding service
     */
    void unregisterChildrenForBinding(OverlayBindingActionService bindingService);
}
