/*
 * Keeps an ongoing foreground notification that shows the top pin collection's title, the titles
 * of the other pending collections and the top operation's progress. Other code calls the two
 * static methods, which use the statically injected _pinUtils to start this service with an update
 * action. onStartCommand sends each action to updateOperation for a full refresh or to
 * updateProgress for progress only, and sends a nav-to action on to a CollectionActivity. The
 * builder, last title, last pending titles and last progress pair are kept between calls, so the
 * notification is reposted only when something shown has changed. The service stops itself once
 * the top collection is gone or its operation has ended.
 */
package com.gt.gtint.free.collectionview.pinning;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.R;
import com.gt.gtint.free.collectionview.CollectionActivity;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.operation.OperationProgress;
import com.gt.gtint.free.operation.OperationState;
import com.gt.gtint.free.operation.pinning.PinCollectionOperationList;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.inject.Inject;

public class PinNotificationService extends Service {

    /**
     * Computed when the class loads, so the application context must already exist by then;
     * PinUtils also reads both constants to aim explicit intents at this service.
     */
    static final String PACKAGE_NAME = MainApplication.getAppContext().getPackageName();
    static final String CANONICAL_CLASS_NAME = PinNotificationService.class.getCanonicalName();

    /**
     * Used as the content text and, when more than one collection is pending, as the inbox
     * summary.
     */
    private final String NOTIFICATION_SUBTEXT = MainApplication.getResourceString(R.string.downloading);
    /**
     * Caps how many pending titles below the top one are listed before the list is cut short.
     */
    private final int MAX_LARGE_NOTIFICATION_LINES = 4;

    private NotificationCompat.Builder _notificationBuilder = null;
    /**
     * Last title posted; null makes the next updateOperation set the title and tap intent again.
     */
    private String _title = null;
    /**
     * Last progress posted; -1 in both this field and the next marks the indeterminate bar, so
     * updateProgress does not set it again on every call.
     */
    private long _maxProgress = 0;
    private long _currentProgress = 0;
    /**
     * Titles of the pending stack from the last text refresh, bottom first; null until the first
     * refresh, which forces that refresh to happen.
     */
    private List<String> _pendingCollections = null;

    @Inject PinManager _pinManager;
    /**
     * Static so the static helper methods can use it; the generated static injector sets it, not
     * the constructor's graph injection.
     */
    @Inject static PinUtils _pinUtils;

    //=====================================================================================================================

    public PinNotificationService()
    {
        // Inject members
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    //=====================================================================================================================

    @Override
    public void onCreate()
    {
        super.onCreate();
        DpsLog.i(DpsLogCategory.PINNING, "Pin notification service %d created.", this.hashCode());

        // Built once here and reused; every later update edits this same builder and rebuilds the
        // notification from it.
        _notificationBuilder = _pinUtils.createNotificationBuilder(this);

        // Ongoing keeps the user from swiping the progress notification away while pins are
        // running.
        _notificationBuilder.setOngoing(true);
        _notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        _notificationBuilder.setCategory(NotificationCompat.CATEGORY_PROGRESS);
        _notificationBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
        _notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
        _notificationBuilder.setTicker("");
        _notificationBuilder.setContentText(NOTIFICATION_SUBTEXT);

        // Fills in title, list and progress before the first build; if nothing is left to pin this
        // calls stopSelf, yet startForeground below still runs.
        updateOperation();

        // Both notify calls use id 111 too, so each update replaces this foreground notification
        // instead of adding a new one.
        startForeground(111, _notificationBuilder.build());
    }

    //=====================================================================================================================

    public static void updateNotificationDisplay()
    {
        // Starting the service runs onCreate first if it is not already running, then delivers
        // this action to onStartCommand; the static _pinUtils must already be injected.
        _pinUtils.sendServiceAction("dps.action.UPDATE_PIN_DISPLAY", PACKAGE_NAME, CANONICAL_CLASS_NAME);
    }

    public static void updateNotificationProgress()
    {
        // A lighter request that only refreshes the progress bar, handled by updateProgress().
        _pinUtils.sendServiceAction("dps.action.UPDATE_PIN_PROGRESS", PACKAGE_NAME, CANONICAL_CLASS_NAME);
    }

    //=====================================================================================================================

    private void updateOperation()
    {
        // Full refresh: checks the top pin, then the title, the pending list and the progress in
        // turn, and collects whether anything changed so the notification is posted at most once
        // per call.
        PinManager.CollectionToPin topCollection = _pinManager.getTopPinCollection();

        PinCollectionOperationList operation = (topCollection == null) ? null : topCollection.getOperation();
        if (topCollection == null || operation == null)
        {
            // Clearing the cached title makes a later update set the title and tap intent again.
            _title = null;
            stopSelf();
            DpsLog.d(DpsLogCategory.PINNING, "Collection or operation at top of pin stack is null. Dismissing persistent pin notification.");
            return;
        }

        boolean notificationNeedsUpdate = false;

        OperationState state = operation.getState();
        switch (state)
        {
            // Any ended operation stops the service without reposting the notification.
            case COMPLETED:
            case CANCELLED:
            case FAILED:
                DpsLog.d(DpsLogCategory.PINNING, "Pin operation cancelled, completed, or failed. Dismissing persistent pin notification.");
                stopSelf();
                return;

            default:
                // Display the pin notification for the top collection in the stack
                break;
        }

        // Check if title changed
        String title = (topCollection.collection.getTitle() == null) ? "" : topCollection.collection.getTitle();
        // Title and tap intent change together only when the top collection's title differs, as on
        // the first call while _title is still null.
        if (!title.equals(_title))
        {
            // Set tap to nav to feature
            Intent navIntent = _pinUtils.getNavToIntent(topCollection.collection);
            // Aims the nav-to intent at this service, so a tap comes back as the NAVTO action in
            // onStartCommand.
            navIntent.setClassName(PACKAGE_NAME, CANONICAL_CLASS_NAME);

            _notificationBuilder.setContentIntent(PendingIntent.getService(this, 0, navIntent, 0));

            // Set the title
            _title = title;
            _notificationBuilder.setContentTitle(_title);

            notificationNeedsUpdate = true;
        }

        // Works on a clone of the pending stack, where index size-1 is treated as the top.
        Stack<PinManager.CollectionToPin> currentCollections = _pinManager.getPendingCollectionsClone();
        boolean notificationTextNeedsUpdate = false;

        // The text is rebuilt when nothing was listed yet or the count differs; otherwise titles
        // are compared position by position.
        if (_pendingCollections == null || currentCollections.size() != _pendingCollections.size())
        {
            notificationTextNeedsUpdate = true;
        }
        else
        {
            for (int i = 0; i < currentCollections.size(); i++)
            {
                // A null title at this position is compared without being used as the receiver.
                if (!TextUtils.equals(_pendingCollections.get(i), currentCollections.get(i).collection.getTitle()))
                {
                    notificationTextNeedsUpdate = true;
                }
            }
        }

        if (notificationTextNeedsUpdate)
        {
            // Update the notification text listing the pending pins
            _pendingCollections = new ArrayList<>();
            for (PinManager.CollectionToPin collectionToPin : currentCollections)
            {
                _pendingCollections.add(collectionToPin.collection.getTitle());
            }

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

            // With a single pending collection the style gets no lines and no summary.
            if (_pendingCollections.size() > 1)
            {
                inboxStyle.setSummaryText(NOTIFICATION_SUBTEXT);

                int startIdx = _pendingCollections.size() - 1; // We show the top collection in the title, so skip it here
                // With 7 pending, startIdx is 6 and endIdx 2, so indices 5 to 2 are listed and
                // then "..." because endIdx > 1; with 6 pending, endIdx is 1, so indices 4 to 1
                // and then index 0 give five lines; with 3 pending, only indices 1 and 0 are
                // listed.
                int endIdx = Math.max(0, startIdx - MAX_LARGE_NOTIFICATION_LINES);

                for (int i = startIdx - 1; i >= endIdx; i--) // -1 because we're displaying the second from the top and down
                {
                    inboxStyle.addLine(_pendingCollections.get(i));
                }

                if (endIdx == 1)
                {
                    // It's okay to display just one more, so do it
                    inboxStyle.addLine(_pendingCollections.get(0));
                }
                else if (endIdx > 1)
                {
                    // Don't display the first collection name. Indicates there are more.
                    inboxStyle.addLine("...");
                }
            }

            _notificationBuilder.setStyle(inboxStyle);

            // The count badge appears only when more than one collection is pending; 0 clears it.
            if (_pendingCollections.size() > 1) {
                _notificationBuilder.setNumber(_pendingCollections.size());
            } else {
                _notificationBuilder.setNumber(0);
            }

            notificationNeedsUpdate = true;
        }

        // Check if operation progress display changed
        if (updateProgress(operation) == true)
        {
            notificationNeedsUpdate = true;
        }

        if (notificationNeedsUpdate)
        {
            // Removes the swipeable notification PinUtils posts for this collection under the hash
            // of its entity id, so the collection is not shown in two notifications at once.
            _pinUtils.dismissSwipeableDownloadNotification(topCollection.collection);
            NotificationManager notificationManager = _pinUtils.getNotificationManager(this);
            notificationManager.notify(111, _notificationBuilder.build());
            DpsLog.d(DpsLogCategory.PINNING, "Pin notification changed. Updating pin notification with new text and state \"%s\" - \"%s\"", title, state);
            return;
        }
    }

    /**
     * Progress-only refresh with the same top-of-stack and state checks as updateOperation, but it
     * leaves the title cache alone and posts only when the progress bar changed.
     */
    private void updateProgress()
    {
        PinManager.CollectionToPin topCollection = _pinManager.getTopPinCollection();

        PinCollectionOperationList operation = (topCollection == null) ? null : topCollection.getOperation();
        if (topCollection == null || operation == null)
        {
            DpsLog.d(DpsLogCategory.PINNING, "Collection or operation at top of pin stack is null. Dismissing persistent pin notification.");
            stopSelf();
            return;
        }

        OperationState state = operation.getState();
        switch (state)
        {
            case COMPLETED:
            case CANCELLED:
            case FAILED:
                DpsLog.d(DpsLogCategory.PINNING, "Pin operation cancelled, completed, or failed. Dismissing persistent pin notification.");
                stopSelf();
                return;

            default:
                // Display the pin notification for the top collection in the stack
                break;
        }

        // Check if operation progress display changed
        if (updateProgress(operation) == true)
        {
            NotificationManager notificationManager = _pinUtils.getNotificationManager(this);
            notificationManager.notify(111, _notificationBuilder.build());
        }
    }

    /**
     * Returns whether the bar changed. A null progress means an indeterminate bar, except for a
     * failed operation, which leaves the bar as it was; a present progress is compared with the
     * cached pair.
     */
    private boolean updateProgress(PinCollectionOperationList operation)
    {
        OperationProgress progress = operation.getProgress();
        if (progress == null)
        {
            // -1 in both fields means the indeterminate bar is already shown, so it is not set
            // again.
            if (operation.getState() != OperationState.FAILED &&
                (_maxProgress != -1 || _currentProgress != -1))
            {
                // Operation in progress but there is no progress
                _maxProgress = -1;
                _currentProgress = -1;
                _notificationBuilder.setProgress(0, 0, true);
                DpsLog.v(DpsLogCategory.PINNING, "Pin notification progress changed to indeterminate. %s", operation.getState());
                return true;
            }
        }
        else
        {
            long newMaxProgress = progress.getMaxProgress();
            long newCurrentProgress = progress.getCurrentProgress();
            // A change in either value reposts: going from 40/100 to 41/100 returns true, and
            // 41/100 again returns false.
            if (newMaxProgress != _maxProgress || newCurrentProgress != _currentProgress)
            {
                _maxProgress = newMaxProgress;
                _currentProgress = newCurrentProgress;
                _notificationBuilder.setProgress((int) _maxProgress, (int) _currentProgress, false);
                DpsLog.v(DpsLogCategory.PINNING, "Pin notification progress changed to %d / %d.", _currentProgress, _maxProgress);
                return true;
            }
        }
        return false;
    }

    //=====================================================================================================================

    @Override
    public IBinder onBind(Intent intent)
    {
        // Don't implement bind behavior
        return null;
    }

    /**
     * Each start request carries one action; START_NOT_STICKY tells the system not to recreate the
     * service after killing it unless new start requests are pending.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        String action = intent.getAction();

        DpsLog.v(DpsLogCategory.PINNING, "Pin notification service %d received action %s", this.hashCode(), action);

        if ("dps.action.UPDATE_PIN_DISPLAY".equals(action))
        {
            updateOperation();
        }
        else if ("dps.action.UPDATE_PIN_PROGRESS".equals(action))
        {
            updateProgress();
        }
        else if ("dps.action.NAVTO".equals(action))
        {
            Uri navtoUri = intent.getData();
            DpsLog.d(DpsLogCategory.PINNING, "Pin notification service received %s", navtoUri);

            // If current activity is an instance of CollectionActivity, send it the url
            Activity currentActivity = MainApplication.getCurrentActivity();
            // An open CollectionActivity handles the link in place; otherwise the activity is
            // started in a new task that clears any existing one, so the link opens on a fresh
            // stack.
            if (currentActivity instanceof CollectionActivity)
            {
                DpsLog.v(DpsLogCategory.PINNING, "Current activity is a CollectionActivity. Calling navto method on it.");
                CollectionActivity collectionActivity = (CollectionActivity)currentActivity;
                collectionActivity.navigateTo(navtoUri);
            }
            else
            {
                DpsLog.v(DpsLogCategory.PINNING, "Current activity is not a CollectionActivity. Starting a new activity for the navto.");
                Intent navtoIntent = new Intent(this, CollectionActivity.class);
                navtoIntent.setAction("dps.action.NAVTO");
                navtoIntent.setData(navtoUri);
                navtoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(navtoIntent);
            }
        }
        else
        {
            DpsLog.e(DpsLogCategory.PINNING, "Unhandled intent action: %s", action);
        }

        return START_NOT_STICKY;
    }

    //=====================================================================================================================
}
