// Stand-in for Apache Cordova's org.apache.cordova.CordovaInterface (the host activity as seen by plug-ins).
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

/**
 * What the plug-ins get from their host: its activity, a thread pool for long work, and activity
 * starts whose results come back to the plug-in. Typed with android.app.Activity, so a
 * support-library activity can host it.
 */
public interface CordovaInterface {
	void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);

	void setActivityResultCallback(CordovaPlugin plugin);

	Activity getActivity();

	ExecutorService getThreadPool();

	/** A message from a plug-in to the host; returns the host's answer or null. */
	Object onMessage(String id, Object data);
}
