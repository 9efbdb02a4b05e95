/*
 * Base activity that wraps its context with Calligraphy, logs each lifecycle callback, and records
 * the latest lifecycle step in _activityState for isActivityStopped and isActivityResumed. onStart
 * registers it as MainApplication's current activity, and onDestroy unregisters it only if it is
 * still the current one. Activity results go to a DpsCordovaInterfaceImpl stored by the
 * startActivityForResult overload and to the injected PurchasingService, which is also told to
 * cancel purchases on destroy.
 */
package com.gt.gtint.free.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.purchasing.PurchasingService;
import com.gt.gtint.free.webview.DpsCordovaInterfaceImpl;

import javax.inject.Inject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Extension of Activity Class allowing the Calligraphy library to be used.
 */
public abstract class DpsActivity extends AppCompatActivity {

	/**
	 * This object tracks information about specific activity for result requests.
	 */
	private class ActivityForResultRequest {
		/**
		 * Request code and interface from the last call to the startActivityForResult overload;
		 * onActivityResult compares the incoming code against this value.
		 */
		public int requestCode;
		public DpsCordovaInterfaceImpl dpsCordovaInterface;
	}

	/**
	 * Holds only the most recent request; each overload call replaces it, and null means no such
	 * call has been made yet.
	 */
	private ActivityForResultRequest _activityForResultRequest = null;

	/**
	 * onRestart sets no state, so after a restart the value stays STOPPED until onStart sets
	 * STARTED.
	 */
	enum ActivityState {
		UNINITIALIZED, CREATED, STARTED, RESUMED, PAUSED, STOPPED, DESTROYED
	}

	private ActivityState _activityState = ActivityState.UNINITIALIZED;

	/**
	 * Filled by DpsActivity$$InjectAdapter; the null checks below cover an activity whose members
	 * were never injected.
	 */
	@Inject
	PurchasingService _purchasingService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onCreate()", getClass().getSimpleName(), Integer.toHexString(hashCode()));
		super.onCreate(savedInstanceState);
		_activityState = ActivityState.CREATED;
	}

	@Override
	protected void onStart() {
		DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onStart()", getClass().getSimpleName(), Integer.toHexString(hashCode()));
		super.onStart();
		_activityState = ActivityState.STARTED;
		// ExternalIntentHandler.handleIntent starts external activities from whichever activity is
		// registered here.
		MainApplication.setCurrentActivity(this);
	}

	@Override
    protected void onResume() {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onResume()", getClass().getSimpleName(), Integer.toHexString(hashCode()));
        super.onResume();
        _activityState = ActivityState.RESUMED;
    }

    @Override
    protected void onPause() {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onPause(), isFinishing():%b", getClass().getSimpleName(), Integer.toHexString(hashCode()), isFinishing());
        super.onPause();
        _activityState = ActivityState.PAUSED;
    }

	@Override
	protected void onStop() {
		DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onStop(), isChangingConfigurations():%b", getClass().getSimpleName(), Integer.toHexString(hashCode()), isChangingConfigurations());
		super.onStop();
		_activityState = ActivityState.STOPPED;
	}

	@Override
	protected void onRestart() {
		DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onRestart()", getClass().getSimpleName(), Integer.toHexString(hashCode()));
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onDestroy(), isFinishing():%b, isChangingConfigurations():%b", getClass()
				.getSimpleName(), Integer.toHexString(hashCode()), isFinishing(), isChangingConfigurations());
		// Unregisters before super.onDestroy; the equals check keeps a newer activity registered,
		// for example when activity B's onStart has already run before activity A is destroyed.
		clearReferences();
		super.onDestroy();
		if (_purchasingService != null) {
			// Runs on every destroy, including one caused by a configuration change.
			_purchasingService.cancelPurchases();
		}
		_activityState = ActivityState.DESTROYED;
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onConfigurationChanged() - %s", getClass().getSimpleName(), Integer.toHexString(hashCode()), newConfig.orientation);
        super.onConfigurationChanged(newConfig);
    }

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onActivityResult(), isFinishing():%b, isChangingConfigurations():%b", getClass().getSimpleName(), Integer.toHexString(hashCode()), isFinishing(), isChangingConfigurations());
        super.onActivityResult(requestCode, resultCode, data);
        // Both handlers can see the same result: the stored interface only when the request code
        // matches, and the purchasing service always.
        if (_activityForResultRequest != null && _activityForResultRequest.requestCode == requestCode) {
            _activityForResultRequest.dpsCordovaInterface.onActivityResult(requestCode, resultCode, data);
        }
        if (_purchasingService != null) {
            _purchasingService.handleActivityResult(requestCode, resultCode, data);
        }
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onSaveInstanceState()", getClass().getSimpleName(), Integer.toHexString(hashCode()));
		super.onSaveInstanceState(outState);
	}

	@Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the context before it is attached lets Calligraphy's font handling cover the
        // views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

	public void startActivityForResult(DpsCordovaInterfaceImpl dpsCordovaInterface, Intent intent, int requestCode, Bundle options) {
		// Records the interface before launching so that onActivityResult can route the result
		// back to it.
		_activityForResultRequest = new ActivityForResultRequest();
		_activityForResultRequest.dpsCordovaInterface = dpsCordovaInterface;
		_activityForResultRequest.requestCode = requestCode;
		super.startActivityForResult(intent, requestCode, options);
	}

	private void clearReferences() {
		Activity curActivity = MainApplication.getCurrentActivity();
		if (this.equals(curActivity)) {
			MainApplication.setCurrentActivity(null);
		}
	}

	public boolean isActivityStopped() {
		// True only between onStop and the next onStart or onDestroy.
		return _activityState == ActivityState.STOPPED;
	}

	public boolean isActivityResumed() {
		// True only between onResume and onPause.
		return _activityState == ActivityState.RESUMED;
	}

}
