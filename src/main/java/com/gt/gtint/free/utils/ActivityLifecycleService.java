/*
 * Turns the application's activity lifecycle callbacks into signals that other code can subscribe
 * to. The constructor registers an inner listener with the application and creates eight signals
 * from the factory. Each callback dispatches the activity to its matching signal. The created and
 * save-state callbacks first pair the activity with its Bundle. Public getters expose the started,
 * resumed, paused and stopped signals.
 */
package com.gt.gtint.free.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ActivityLifecycleService {

    private final SignalFactory.SignalImpl<ActivityBundle> _activityCreatedSignal;
    private final SignalFactory.SignalImpl<Activity> _activityStartedSignal;
    private final SignalFactory.SignalImpl<Activity> _activityResumedSignal;
    private final SignalFactory.SignalImpl<Activity> _activityPostResumedSignal;
    private final SignalFactory.SignalImpl<Activity> _activityPausedSignal;
    private final SignalFactory.SignalImpl<Activity> _activityStoppedSignal;
    private final SignalFactory.SignalImpl<ActivityBundle> _activitySaveInstanceStateSignal;
    private final SignalFactory.SignalImpl<Activity> _activityDestroyedSignal;

    @Inject
    public ActivityLifecycleService(MainApplication app, SignalFactory signalFactory) {
        // The listener reads the signal fields only when a callback fires, not while it is being
        // registered.
        app.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbackListener());
        _activityCreatedSignal = signalFactory.createSignal();
        _activityStartedSignal = signalFactory.createSignal();
        _activityResumedSignal = signalFactory.createSignal();
        _activityPostResumedSignal = signalFactory.createSignal();
        _activityPausedSignal = signalFactory.createSignal();
        _activityStoppedSignal = signalFactory.createSignal();
        _activitySaveInstanceStateSignal = signalFactory.createSignal();
        _activityDestroyedSignal = signalFactory.createSignal();
    }

    public Signal<Activity> getActivityStartedSignal() {
        return _activityStartedSignal;
    }

    public Signal<Activity> getActivityResumedSignal() {
        return _activityResumedSignal;
    }

    public Signal<Activity> getActivityPausedSignal() {
        return _activityPausedSignal;
    }

    public Signal<Activity> getActivityStoppedSignal() {
        return _activityStoppedSignal;
    }

    /**
     * A non-static inner class, so each callback can reach the enclosing instance's signal fields.
     */
    private class ActivityLifecycleCallbackListener implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            _activityCreatedSignal.dispatch(new ActivityBundle(activity, savedInstanceState));
        }

        @Override
        public void onActivityStarted(Activity activity) {
            _activityStartedSignal.dispatch(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // For each resumed activity, the resumed signal is dispatched before the post-resumed
            // signal.
            _activityResumedSignal.dispatch(activity);
            _activityPostResumedSignal.dispatch(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            _activityPausedSignal.dispatch(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            _activityStoppedSignal.dispatch(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            // outState is the bundle Android is about to save, so listeners receive the very
            // bundle that gets kept.
            _activitySaveInstanceStateSignal.dispatch(new ActivityBundle(activity, outState));
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            _activityDestroyedSignal.dispatch(activity);
        }
    }

    /**
     * Bundle is null on creation when there is no saved state to restore.
     */
    public static class ActivityBundle {
        public final Activity activity;
        public final Bundle bundle;

        public ActivityBundle(Activity activity, Bundle bundle) {
            this.activity = activity;
            this.bundle = bundle;
        }
    }
}
