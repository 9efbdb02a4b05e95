/*
 * Turns overlay action models into Runnables and runs them. internalCreateTaskForAction maps each
 * action to a task by its type and recurses into groups, so a tree of groups becomes a tree of
 * tasks. Parallel groups spread their sub tasks over the background executor and wait for each
 * pass, while sequence groups run theirs in turn in the calling thread. Sleeps block, link actions
 * navigate on the UI thread, and other overlay actions are handed to a target view. Inside groups
 * a CancellationException from any sub task stops the whole group, and simple actions block until
 * their target reports done or cancel.
 */
package com.gt.gtint.free.content.overlays.binding;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.R;
import com.gt.gtint.free.analytics.AnalyticsTracker;
import com.gt.gtint.free.articlemodel.BaseOverlayAction;
import com.gt.gtint.free.articlemodel.OnEventOverlayBinding;
import com.gt.gtint.free.articlemodel.OpenLinkAction;
import com.gt.gtint.free.articlemodel.OverlayAction;
import com.gt.gtint.free.articlemodel.OverlayActionGroup;
import com.gt.gtint.free.articlemodel.SleepOverlayAction;
import com.gt.gtint.free.collectionview.CollectionContext;
import com.gt.gtint.free.collectionview.DynamicContentContext;
import com.gt.gtint.free.collectionview.controller.NavigationController;
import com.gt.gtint.free.content.overlays.ButtonOverlayView;
import com.gt.gtint.free.content.overlays.IOverlayView;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.utils.FileUtils;
import com.gt.gtint.free.utils.SharedResourceUtils;
import com.gt.gtint.free.utils.UriUtils;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Helper class to create runnable objects for actions.
 */
public class OverlayActionTasks
{

    /**
     * <b>Returned runnable may throw {@link java.util.concurrent.CancellationException}!!</b>
     */
    private static Runnable internalCreateTaskForAction(CollectionContext collectionContext,
                                                        BaseOverlayAction action,
                                                        IOverlayView sender,
                                                        String overlayId,
                                                        OnEventOverlayBinding.Type event,
                                                        boolean forGroup)
    {
        // Stays null for actions that no branch handles, including a null action or a group whose
        // type is neither PARALLEL nor SEQUENCE; the group constructors skip such null tasks.
        Runnable result = null;
        // The branches are tested in this order, so the first matching type wins and OverlayAction
        // is checked last.
        if (action instanceof OverlayActionGroup)
        {
            OverlayActionGroup group = (OverlayActionGroup)action;
            if (group.type == OverlayActionGroup.Type.PARALLEL)
            {
                // A one-element parallel group that runs once is unwrapped so that single action
                // runs in the caller's thread instead of being handed to the background executor.
                if (group.actions != null && group.actions.size() == 1 && group.loopCount == 1)
                {
                    BaseOverlayAction singleAction = group.actions.get(0);
                    // forGroup is passed on unchanged, so a lone action at top level still gets a
                    // non-blocking delegate.
                    return internalCreateTaskForAction(collectionContext, singleAction, sender, overlayId, event, forGroup);
                }
                result = new ParallelActionTask(collectionContext, group, sender, overlayId, event);

            }
            else if (group.type == OverlayActionGroup.Type.SEQUENCE)
            {
                result = new SequenceActionTask(collectionContext, group, sender, overlayId, event);
            }
        }
        else if (action instanceof SleepOverlayAction)
        {
            SleepOverlayAction sleepAction = (SleepOverlayAction)action;
            // A loop count of zero or less counts as one pass, unlike groups, where a negative
            // count repeats forever: for example 500 ms with loopCount 3 sleeps 1500 ms, and with
            // loopCount -1 it sleeps 500 ms.
            int loopCount = sleepAction.loopCount > 0 ? sleepAction.loopCount : 1;
            result = new SleepActionTask(sleepAction.timeInMs * loopCount);
        }
        else if (action instanceof OpenLinkAction)
        {
            // collectionContext is dereferenced here and for simple actions, so it must not be
            // null for these types.
            result = new OpenLinkActionTask((OpenLinkAction)action, sender, overlayId, collectionContext.getNavigationController());
        }
        else if (action instanceof OverlayAction)
        {
            // forGroup decides whether the task later blocks while its target runs the action.
            result = new SimpleActionTask((OverlayAction)action, sender, event, collectionContext.getOverlayBindingActionService(), forGroup);
        }
        if (result == null)
        {
            DpsLog.d(DpsLogCategory.OVERLAYS, "Asked to create unsupported action %s", (action != null) ? action.getClass().getName() : "null");
        }
        return result;
    }

    public static Runnable createTaskForAction(CollectionContext collectionContext,
                                               BaseOverlayAction action,
                                               IOverlayView sender,
                                               String overlayId,
                                               OnEventOverlayBinding.Type event)
    {
        // At the top level forGroup is false, so a simple action created here does not wait for
        // its target and never throws CancellationException from that wait.
        return internalCreateTaskForAction(collectionContext, action, sender, overlayId, event, false);
    }
    /**
     * Hands each of its sub tasks to the background executor, once per loop.
     */
    public static class ParallelActionTask implements Runnable
    {

        /**
         * Built once in the constructor and reused for every pass.
         */
        private final List<Runnable> _tasks = new ArrayList<Runnable>();
        private final OverlayActionGroup _group;
        /**
         * Filled from the application graph in the constructor, before run can be called.
         */
        @Inject BackgroundExecutor _backgroundExecutor;

        ParallelActionTask(CollectionContext collectionContext,
                                  OverlayActionGroup group,
                                  IOverlayView sender,
                                  String overlayId,
                                  OnEventOverlayBinding.Type event)
        {
            MainApplication.getApplication().getApplicationGraph().inject(this);
            _group = group;
            // Sub tasks are built with forGroup true, so simple actions among them block their
            // executor thread until their target finishes; unsupported actions are dropped, and
            // group.actions must be non-null.
            for (BaseOverlayAction groupAction : _group.actions)
            {
                Runnable task = OverlayActionTasks.internalCreateTaskForAction(collectionContext, groupAction, sender, overlayId, event, true);
                if (task != null)
                {
                    _tasks.add(task);
                }
            }
        }


        /**
         * With a negative loop count this never returns unless a pass is cancelled or the thread is
         * interrupted. Each pass waits for all its tasks to finish before the next one starts.
         */
        @Override
        public void run()
        {
            // a negative loop count repeats forever
            if (!_tasks.isEmpty())
            {
                try
                {
                    // The loop is left only through a CancellationException, and loopCount 0 runs
                    // no pass at all before going straight to the log line.
                    if (_group.loopCount < 0)
                    {
                        while(true)
                        {
                            runActions();
                        }
                    }
                    else
                    {
                        for (int i = _group.loopCount; i > 0; --i)
                        {
                            runActions();
                        }
                    }
                }
                catch (CancellationException e)
                {
                    // simply end action processing
                }
            }
            // Also reached when there are no tasks or after a cancelled pass.
            DpsLog.d(DpsLogCategory.OVERLAYS, "Finished with parallel action %s", _group.toString());
        }

        /**
         * Runs one pass: it starts every task on the executor, waits until all of them have
         * finished, then throws CancellationException if any task was cancelled or this thread was
         * interrupted while waiting.
         */
        private void runActions() throws CancellationException
        {
            // start of given task in the background executor
            final CountDownLatch passDone = new CountDownLatch(_tasks.size());
            // Set from executor threads and read only after the latch opens, so the flag reflects
            // every task in the pass.
            final AtomicBoolean passCanceled = new AtomicBoolean(false);
            for (final Runnable task : _tasks)
            {
                // Sub tasks run on executor threads; a CancellationException from any of them ends
                // the loop once the current pass has finished.
                _backgroundExecutor.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            task.run();
                        }
                        catch (CancellationException e)
                        {
                            passCanceled.set(true);
                        }
                        finally
                        {
                            // Counting down in finally opens the latch even when a task throws
                            // something other than CancellationException; without it await would
                            // never return.
                            passDone.countDown();
                        }
                    }
                });
            }
            try
            {
                // For example, with three tasks of which one cancels, await returns only after all
                // three finish and the pass then throws; tasks that are still running are not
                // stopped early.
                passDone.await();
            }
            catch (InterruptedException e)
            {
                // An interrupt while waiting is turned into cancellation so that run ends its
                // loop.
                throw new CancellationException();
            }
            if (passCanceled.get())
            {
                throw new CancellationException();
            }
        }
    }


    /**
     * Runs its sub tasks one after another in the current thread.
     */
    private static class SequenceActionTask implements Runnable
    {
        private final List<Runnable> _tasks = new ArrayList<Runnable>();
        private final OverlayActionGroup _group;

        SequenceActionTask(CollectionContext collectionContext,
                             OverlayActionGroup group,
                             IOverlayView sender,
                             String overlayId,
                             OnEventOverlayBinding.Type event)
        {
            _group = group;
            for (BaseOverlayAction groupAction : _group.actions)
            {
                // As in the parallel group, forGroup true makes simple actions block until their
                // target finishes, which keeps the sequence in step.
                Runnable task = OverlayActionTasks.internalCreateTaskForAction(collectionContext, groupAction, sender, overlayId, event, true);
                if (task != null)
                {
                    _tasks.add(task);
                }
            }
        }

        @Override
        public void run()
        {
            // a negative loop count repeats forever
            if (!_tasks.isEmpty())
            {
                try
                {
                    // This loop ends only through a CancellationException, and loopCount 0 runs
                    // nothing.
                    if (_group.loopCount < 0)
                    {
                        while(true)
                        {
                            runActions();
                        }
                    }
                    else
                    {
                        for (int i = _group.loopCount; i > 0; --i)
                        {
                            runActions();
                        }
                    }
                }
                catch (CancellationException e)
                {
                    // simply end action processing
                }
            }
            DpsLog.d(DpsLogCategory.OVERLAYS, "Finished with sequence action %s", _group.toString());
        }

        private void runActions() throws CancellationException
        {
            // A CancellationException from any task skips the rest of this pass and every later
            // pass, because it propagates to the catch in run.
            for (final Runnable task : _tasks)
            {
                task.run();
            }
        }
    }

    /**
     * Opens a link from an overlay. The constructor resolves the action's uri once, and run sends
     * navto and goto uris to the navigation controller, tracks http clicks, and opens any other
     * uri, after a yes/no dialog when the link opens outside the app and confirmation is
     * requested.
     */
    public static class OpenLinkActionTask implements Runnable
    {

        @Inject SharedResourceUtils _sharedResourceUtils;
        @Inject ThreadUtils _threadUtils;
        @Inject FileUtils _fileUtils;
        /**
         * Fixed at construction; it may be null when the action has no uri.
         */
        private final Uri _uri;
        private final boolean _openInApp;
        private final boolean _requestConfirmation;
        private final String _overlayId;
        private final IOverlayView _sender;
        private final NavigationController _navController;

        OpenLinkActionTask(OpenLinkAction action, IOverlayView sender, String overlayId, NavigationController navController)
        {
            // Injection must come first because the uri resolution below uses _fileUtils and
            // _sharedResourceUtils.
            MainApplication.getApplication().getApplicationGraph().inject(this);

            // A uri without scheme points into HTMLResources; resolve it against the
            // local HTMLResources folder next to the content root.
            if (action.uri != null && action.uri.getScheme() == null)
            {
                // This needs a non-null sender that has a content context.
                DynamicContentContext dynamicContentContext = sender.getContentContext();
                // The parent of the content root is the folder in which HTMLResources is looked
                // up.
                File appInstallRoot = dynamicContentContext.getDynamicContent().getRoot().getParentFile();
                File htmlResourcesRoot = _fileUtils.appendPathToFile(appInstallRoot, "HTMLResources");
                final String htmlResRoot = "file://" + htmlResourcesRoot.getAbsolutePath();

                final String origHtmlResourcePath = action.uri.getPath();
                final String htmlResourcesPath = origHtmlResourcePath.replaceFirst("HTMLResources", htmlResRoot);
                _uri = _sharedResourceUtils.convertSharedResourceUri(dynamicContentContext.getDynamicContent(), dynamicContentContext.getSharedResources(),
                                                                     Uri.parse(htmlResourcesPath));
            }
            else
            {
                // A uri that already has a scheme, or a null uri, is kept unchanged.
                _uri = action.uri;
            }

            _sender = sender;
            _navController = navController;
            _openInApp = action.openInApp;
            _requestConfirmation = action.requestConfirmation;
            _overlayId = overlayId;
        }

        @Override
        public void run()
        {
            // All handling happens on the UI thread, where the dialog and the navigation calls are
            // made.
            _threadUtils.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // _uri can still lack a scheme after conversion, or be null if the action had
                    // no uri; both are logged below.
                    String scheme = (_uri != null) ? _uri.getScheme() : null;
                    if (scheme == null)
                    {
                        DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot activate link because uri scheme is null.");
                        return;
                    }
                    else if (scheme.equalsIgnoreCase("navto"))
                    {
                        ((ButtonOverlayView)_sender).getTracker().trackUrlClick(_uri.toString(), AnalyticsTracker.UrlDestination.IN_APP_VIEWER);
                        // navto and goto uris are matched ignoring case, tracked as in-app views
                        // and handed to the navigation controller; the cast above requires the
                        // sender to be a ButtonOverlayView.
                        _navController.handleNavToUri(_uri);
                        return;
                    }
                    else if (scheme.equalsIgnoreCase("goto"))
                    {
                        ((ButtonOverlayView)_sender).getTracker().trackUrlClick(_uri.toString(), AnalyticsTracker.UrlDestination.IN_APP_VIEWER);
                        _navController.handleGoToUri(_uri);
                        return;
                    }
                    // Only http uris are tracked here, and tracking does not stop the link from
                    // opening below; every scheme other than navto and goto continues on.
                    if (UriUtils.isHttpUri(_uri))
                    {
                        ((ButtonOverlayView)_sender).getTracker().trackUrlClick(_uri.toString(), AnalyticsTracker.UrlDestination.IN_DEVICE_BROWSER);
                    }

                    // Confirmation is asked only for links opened outside the app; in-app links
                    // open at once even when requestConfirmation is set.
                    if (!_openInApp && _requestConfirmation)
                    {
                        // show dialog
                        Activity currentActivity = MainApplication.getCurrentActivity();
                        // Without a current activity no dialog can be built, and the link is not
                        // opened at all.
                        if (currentActivity != null)
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
                            builder.setTitle(R.string.openExternalLinkDialogTitle);
                            builder.setMessage(R.string.openExternalLinkDialogBody);
                            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    openUri();
                                }
                            });
                            // A null listener means No just closes the dialog without opening the
                            // link.
                            builder.setNegativeButton(R.string.no, null);
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                        else
                        {
                            DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot show external link dialog because the currentActivity is null");
                        }
                    }
                    else
                    {
                        openUri();
                    }
                }

            });
        }

        private void openUri()
        {
            // Reached directly or from the dialog's Yes button; the content context is read from
            // the sender at call time, not at construction.
            _navController.handleUri(_sender.getContentContext(), _uri, _openInApp);
        }
    }

    private static class SleepActionTask implements Runnable
    {
        /**
         * The total sleep, already multiplied by the loop count in internalCreateTaskForAction.
         */
        private int _timeInMs;

        SleepActionTask(int timeInMs)
        {
            _timeInMs = timeInMs;
        }

        @Override
        public void run()
        {
            try
            {
                Thread.sleep(_timeInMs);
            }
            catch (InterruptedException e)
            {
                // An interrupt ends the sleep as a cancellation, which ends any enclosing group.
                throw new CancellationException();
            }
        }
    }

    /**
     * Extends the target's execution delegate with await and isCanceled, so SimpleActionTask can
     * wait for and check the outcome after starting an action.
     */
    private static interface ActionTaskDelegate extends IOverlayActionTarget.ExecutionDelegate
    {

        /**
         * Blocks the caller until {@link #done()} or {@link #cancel()} is called.
         */
        void await();

        boolean isCanceled();

    }

    /**
     * Used outside groups: every method returns at once, so the caller never waits and never sees
     * a cancellation.
     */
    private static final class NonBlockingDelegate implements ActionTaskDelegate
    {

        @Override
        public void done()
        {
            // no code
        }

        @Override
        public void await()
        {
            // no code
        }

        @Override
        public void cancel()
        {
            // no code
        }

        @Override
        public boolean isCanceled()
        {
            return false;
        }
    }

    /**
     * Used inside groups: await blocks until the target calls done or cancel, and isCanceled then
     * tells which of the two happened.
     */
    private static final class BlockingDelegate implements ActionTaskDelegate
    {

        private volatile boolean _canceled = false;
        /**
         * The count is one, so the first done or cancel opens the latch and later calls have no
         * further effect; if neither is ever called, await blocks until the thread is interrupted.
         */
        private final CountDownLatch _doneLatch = new CountDownLatch(1);

        @Override
        public void done()
        {
            _doneLatch.countDown();
        }

        @Override
        public void await()
        {
            try
            {
                _doneLatch.await();
            }
            catch (InterruptedException e)
            {
                // An interrupted wait is reported as cancellation, which ends the enclosing group.
                throw new CancellationException();
            }
        }

        @Override
        public void cancel()
        {
            synchronized (this)
            {
                // The flag is set before the latch opens, so a thread released by this cancel sees
                // isCanceled return true.
                _canceled = true;
                _doneLatch.countDown();
            }
        }

        @Override
        public synchronized boolean isCanceled()
        {
            return _canceled;
        }
    }

    /**
     * Runs a plain overlay action on its target view, which is either the sender or an overlay
     * found by the action's target id; inside groups it waits for the target to finish and turns a
     * cancel into CancellationException.
     */
    private static class SimpleActionTask implements Runnable
    {
        private final OverlayBindingActionService _bindingService;
        private final OverlayAction _action;
        private final IOverlayView _sender;
        private final boolean _forGroup;
        private final OnEventOverlayBinding.Type _event;

        /**
         * <b>The task may throw {@link java.util.concurrent.CancellationException}!!</b>
         */
        SimpleActionTask(OverlayAction action, IOverlayView sender,
                                OnEventOverlayBinding.Type event,
                                OverlayBindingActionService bindingService,
                                boolean forGroup)
        {
            _bindingService = bindingService;
            _action = action;
            _sender = sender;
            _forGroup = forGroup;
            _event = event;
        }

        @Override
        public void run()
        {
            // simple actions reference themselves or another view;
            // nothing happens if no target is found
            IOverlayActionTarget target = resolveTarget();
            if (target != null)
            {
                invokeActionOnTarget(target);
            }
        }

        private void invokeActionOnTarget(IOverlayActionTarget target)
        {
            ActionTaskDelegate delegate;

            // may throw a cancellation exception if inside of a group of actions
            if (_forGroup)
            {
                delegate = new BlockingDelegate();
            }
            else
            {
                delegate = new NonBlockingDelegate();
            }
            // The target is handed the delegate and is expected to call done or cancel on it; with
            // a blocking delegate the wait below depends on that call.
            target.executeAction(_action, delegate, _event);
            delegate.await();
            // Only a BlockingDelegate can report cancellation, so only tasks built with forGroup
            // true throw here.
            if (delegate.isCanceled())
            {
                throw new CancellationException();
            }
        }

        private IOverlayActionTarget resolveTarget()
        {
            // with a content context and a target id the overlay is looked up by id,
            // otherwise the sender itself is the target
            if (_sender.getContentContext() == null || _action.target == null)
            {
                if (_sender instanceof IOverlayActionTarget)
                {
                    return (IOverlayActionTarget)_sender;
                }
                return null;
            }
            // The content context's dynamic content is cast to Article, so a lookup by id needs an
            // article context.
            View target = _bindingService.getOverlayById((Article)_sender.getContentContext().getDynamicContent(), _action.target);
            // A found view that cannot take actions, or no view at all, gives null, and run then
            // does nothing.
            if (target instanceof IOverlayActionTarget)
            {
                return (IOverlayActionTarget)target;
            }
            return null;
        }
    }
}
