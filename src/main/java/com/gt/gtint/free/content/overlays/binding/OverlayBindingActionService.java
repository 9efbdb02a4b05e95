/*
 * Tracks the live overlay views of one collection fragment and runs their actions. Views are
 * registered and unregistered under an article and overlay id key; bindable ones also get a
 * property-change handler, so a change raised by one overlay reaches the match bindings of every
 * overlay registered for the same article. A matching binding is either handled by the bindable
 * holder itself or turned into an action task. Tasks go to a scheduler limited to
 * MAX_SIMULTANEOUS_TASKS and are cancelled per overlay on unregister and all together when the
 * fragment stops. postConstruct must run before matches can schedule actions, since it sets the
 * collection context.
 */
package com.gt.gtint.free.content.overlays.binding;

import android.view.View;

import com.gt.gtint.free.articlemodel.MatchOverlayBinding;
import com.gt.gtint.free.articlemodel.OnEventOverlayBinding;
import com.gt.gtint.free.articlemodel.Overlay;
import com.gt.gtint.free.collectionview.CollectionContext;
import com.gt.gtint.free.collectionview.CollectionFragment;
import com.gt.gtint.free.content.overlays.IOverlayView;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One per collection fragment: knows the live view of every overlay in the window (by article and
 * overlay id) so actions can find their targets, delivers property changes of bindable overlays to
 * the match bindings that watch them, and runs the overlay action tasks.
 */
public class OverlayBindingActionService {
    /**
     * Enough for a few overlays running actions at once.
     */
    private static final int MAX_SIMULTANEOUS_TASKS = 4;

    private final CollectionFragment _fragment;
    private final OverlayActionTaskScheduler _scheduler;
    /**
     * Both maps use the key from key(), and both are guarded by this object's monitor;
     * _overlayContents holds only views that are IOverlayView, so it can have fewer entries than
     * _overlayViews.
     */
    private final Map<String, View> _overlayViews = new HashMap<String, View>();
    private final Map<String, IOverlayView> _overlayContents = new HashMap<String, IOverlayView>();
    /**
     * Null until postConstruct; scheduleMatch does nothing while it is null.
     */
    private CollectionContext _collectionContext;

    /**
     * Stops every action when the fragment stops, unless the activity is only being re-created.
     */
    private final Signal.Handler<Void> _fragmentStoppedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void data) {
            // A null activity also counts as a real stop, so tasks are cancelled when the fragment
            // has no activity.
            if (_fragment.getActivity() == null || !_fragment.getActivity().isChangingConfigurations()) {
                cancelAll();
            }
        }
    };

    private final Signal.Handler<IBindableOverlayView.PropertyChange> _propertyChangeHandler = new Signal.Handler<IBindableOverlayView.PropertyChange>() {
        @Override
        public void onDispatch(IBindableOverlayView.PropertyChange change) {
            onPropertyChange(change);
        }
    };

    public OverlayBindingActionService(BackgroundExecutor executor, CollectionFragment fragment) {
        _fragment = fragment;
        _scheduler = new BindingsFactory().getOverlayActionTaskScheduler(executor, MAX_SIMULTANEOUS_TASKS);
    }

    public void postConstruct(CollectionContext collectionContext) {
        _collectionContext = collectionContext;
        _fragment.getStoppedSignal().add(_fragmentStoppedHandler);
    }

    /**
     * Registering the same overlay again replaces its view.
     */
    public void registerOverlay(Article article, Overlay overlay, View view) {
        // A plain view can still be found by id but takes no part in bindings.
        IOverlayView content = view instanceof IOverlayView ? (IOverlayView) view : null;
        IOverlayView previous;
        synchronized (this) {
            _overlayViews.put(key(article, overlay.id), view);
            // Registering a plain view over an earlier IOverlayView removes the old content entry,
            // and that entry's handler is detached below.
            previous = content != null ? _overlayContents.put(key(article, overlay.id), content) : _overlayContents.remove(key(article, overlay.id));
        }
        // Handlers are changed outside the lock and only when the content changed, so registering
        // the same view again neither adds a second handler nor drops the existing one.
        if (previous != content) {
            if (previous instanceof IBindableOverlayView) {
                ((IBindableOverlayView) previous).getPropertyChangeSignal().remove(_propertyChangeHandler);
            }
            if (content instanceof IBindableOverlayView) {
                ((IBindableOverlayView) content).getPropertyChangeSignal().add(_propertyChangeHandler);
            }
        }
    }

    public void unregisterOverlay(Article article, Overlay overlay) {
        IOverlayView content;
        synchronized (this) {
            _overlayViews.remove(key(article, overlay.id));
            content = _overlayContents.remove(key(article, overlay.id));
        }
        if (content instanceof IBindableOverlayView) {
            ((IBindableOverlayView) content).getPropertyChangeSignal().remove(_propertyChangeHandler);
        }
        // Pending tasks are cancelled by overlay id alone, with no article part.
        _scheduler.cancelTasksById(overlay.id);
    }

    /**
     * @return the registered view of the overlay, or null when it is not in the window
     */
    public synchronized View getOverlayById(Article article, String overlayId) {
        return _overlayViews.get(key(article, overlayId));
    }

    /**
     * Runs the task of an overlay's event or match; a null task is ignored.
     */
    public void schedule(Runnable task, String overlayId, OnEventOverlayBinding.Type event) {
        if (task == null) {
            return;
        }
        DpsLog.d(DpsLogCategory.OVERLAYS, "Bindings - scheduling %s for '%s'", event, overlayId);
        _scheduler.schedule(task, overlayId, event);
    }

    /**
     * Runs the action of a match binding held by the given overlay.
     */
    public void scheduleMatch(IOverlayView holder, MatchOverlayBinding match) {
        if (_collectionContext == null || match.action == null) {
            return;
        }
        String id = holder.getData().id;
        // Match actions are scheduled under the holder's own id with a null event type.
        schedule(OverlayActionTasks.createTaskForAction(_collectionContext, match.action, holder, id, null), id, null);
    }

    public void cancelTasks(String overlayId, OnEventOverlayBinding.Type event) {
        _scheduler.cancelTasksByIdAndEventType(overlayId, event);
    }

    public void cancelAll() {
        _scheduler.cancelAll();
    }

    /**
     * Finds the registered overlays of the same article whose match bindings watch the changed
     * property and value, and hands each binding to its overlay.
     */
    private void onPropertyChange(IBindableOverlayView.PropertyChange change) {
        // Changes without a view or a content context are dropped, since the article they belong
        // to cannot be found.
        if (change == null || change.view == null || change.view.getContentContext() == null) {
            return;
        }
        Object dynamicContent = change.view.getContentContext().getDynamicContent();
        // Dynamic content that is not an Article gives an empty article part, so the change
        // reaches overlays registered with a null article.
        Article article = dynamicContent instanceof Article ? (Article) dynamicContent : null;
        String sourceId = change.view.getData().id;
        // The prefix is the article id plus a slash: for article a1, keys such as a1/btn match.
        String prefix = key(article, "");

        List<IOverlayView> holders = new ArrayList<IOverlayView>();
        // Holders are copied under the lock and handled outside it, so handleMatch or scheduling
        // can register or unregister overlays without changing the map during iteration.
        synchronized (this) {
            for (Map.Entry<String, IOverlayView> entry : _overlayContents.entrySet()) {
                if (entry.getKey().startsWith(prefix)) {
                    holders.add(entry.getValue());
                }
            }
        }

        for (IOverlayView holder : holders) {
            Overlay overlay = holder.getData();
            for (MatchOverlayBinding match : overlay.matchBindings) {
                // A binding without a source watches its own overlay. Example: a binding with
                // source slider, name position and value 3 fires only when overlay slider reports
                // position 3; a null binding value matches only a null change value.
                String watched = match.source != null ? match.source : overlay.id;
                if (watched.equals(sourceId) && match.name != null && match.name.equals(change.name)
                        && (match.value == null ? change.value == null : match.value.equals(change.value))) {
                    // Bindable holders decide what the match does; for any other holder the
                    // binding's action is scheduled directly.
                    if (holder instanceof IBindableOverlayView) {
                        ((IBindableOverlayView) holder).handleMatch(match, true);
                    } else {
                        scheduleMatch(holder, match);
                    }
                }
            }
        }
    }

    /**
     * With no article the prefix is empty, so key(null, "x") is "/x".
     */
    private static String key(Article article, String overlayId) {
        return (article != null ? article.getId() : "") + "/" + overlayId;
    }
}
