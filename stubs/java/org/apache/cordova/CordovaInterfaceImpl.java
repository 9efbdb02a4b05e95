// Stand-in for Apache Cordova's org.apache.cordova.CordovaInterfaceImpl (default CordovaInterface on an activity).
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

/**
 * CordovaInterface on an activity: starts activities for plug-ins and routes the result to the
 * plug-in that asked (the activity forwards its onActivityResult here).
 */
public class CordovaInterfaceImpl implements CordovaInterface {
	protected final Activity activity;
	protected final ExecutorService threadPool;
	protected PluginManager pluginManager;
	protected CordovaPlugin activityResultCallback;

	public CordovaInterfaceImpl(Activity activity, ExecutorService threadPool) {
		this.activity = activity;
		this.threadPool = threadPool;
	}

	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
		setActivityResultCallback(command);
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (RuntimeException e) {
			activityResultCallback = null;
			throw e;
		}
	}

	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {
		// A plug-in still waiting is replaced without a result, whereas Apache Cordova first gives
		// it RESULT_CANCELED.
		activityResultCallback = plugin;
	}

	@Override
	public Activity getActivity() {
		return activity;
	}

	@Override
	public ExecutorService getThreadPool() {
		return threadPool;
	}

	@Override
	public Object onMessage(String id, Object data) {
		// Null for every id, whereas Apache Cordova's version finishes the activity on "exit".
		return null;
	}

	/** Called once the web view has created its plug-in manager. */
	public void onCordovaInit(PluginManager pluginManager) {
		this.pluginManager = pluginManager;
	}

	/**
	 * Hands an activity result to the plug-in that started the activity. Returns false if no
	 * plug-in is waiting for one.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
		CordovaPlugin callback = activityResultCallback;
		if (callback == null) {
			return false;
		}
		activityResultCallback = null;
		callback.onActivityResult(requestCode, resultCode, intent);
		return true;
	}
}
