/*
 * Cordova interface bound to the DpsActivity held by a DpsWebViewContext, through which plugins
 * start activities for results; incoming messages are ignored.
 */
package com.gt.gtint.free.webview;

import android.content.Intent;

import com.gt.gtint.free.utils.DpsActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;

/**
 * Per-WebView Cordova interface that starts activities for plugins through the owning
 * <code>{@link DpsActivity}</code>.
 *
 */
public class DpsCordovaInterfaceImpl extends CordovaInterfaceImpl {
	private final DpsActivity _dpsActivity;
	
	public DpsCordovaInterfaceImpl(final DpsWebViewContext dpsWebViewContext) {
		// Without a supplied executor, each instance gets its own cached thread pool.
		this(dpsWebViewContext, Executors.newCachedThreadPool());
	}
	
	public DpsCordovaInterfaceImpl(final DpsWebViewContext dpsWebViewContext, final ExecutorService threadPool) {
		super(dpsWebViewContext.getDpsActivity(), threadPool);
		this._dpsActivity = dpsWebViewContext.getDpsActivity();
	}
	
	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
		// The plugin is registered as the result callback before launching. If the launch throws,
		// the callback is cleared and the exception rethrown.
		this.setActivityResultCallback(command);
		try {
			this._dpsActivity.startActivityForResult(this, intent, requestCode, null);
		} catch (RuntimeException e) {
			activityResultCallback = null;
			throw e;
		}
	}

	@Override
	public Object onMessage(String id, Object data) {
		// Do nothing.
		return null;
	}
}
