/*
 * Tracks connectivity through ConnectivityManager and a runtime receiver for CONNECTIVITY_ACTION,
 * registered only while at least one requester is in _requesters. The constructor takes a snapshot
 * of the active network and adds the instance itself as a requester, so the receiver stays
 * registered from construction on. Each broadcast swaps _lastNetworkInfo for the current info and,
 * unless it is the sticky replay that comes with registration, dispatches old and new through the
 * signal. Each requester must pair monitorNetworkState with stopMonitoringNetworkState.
 */
package com.gt.gtint.free.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.signal.PropertyChange;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.signal.SignalFactory;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Connectivity: whether the device is online, and a signal re-broadcasting connectivity changes (old and new value are
 * the active android.net.NetworkInfo, null when there is none), which work waiting for the network listens to.
 */
@Singleton
public class NetworkUtils
{
	private final Context _context;
	private final ConnectivityManager _connectivityManager;
	private final SignalFactory.SignalImpl<PropertyChange<NetworkUtils>> _networkChangedSignal;

	/**
	 * The requesters that want connectivity changes reported; the receiver is registered while there is one.
	 */
	private final Set<Object> _requesters = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
	/**
	 * True exactly while _connectivityReceiver is registered; changed only under the instance
	 * lock, together with _requesters becoming non-empty or empty.
	 */
	private boolean _isReceiverRegistered = false;
	/**
	 * The info before the next change, so the event can carry an old value; written by the
	 * receiver on every broadcast.
	 */
	private NetworkInfo _lastNetworkInfo;

	@Inject
	public NetworkUtils(final Context context, final SignalFactory signalFactory)
	{
		// The application context is used so the long-lived receiver registration does not hold on
		// to a shorter-lived context; the given one is kept when it has none.
		_context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		_connectivityManager = (ConnectivityManager)_context.getSystemService(Context.CONNECTIVITY_SERVICE);
		_networkChangedSignal = signalFactory.createSignal();
		// Taken before monitoring starts, so the first real change already has an old value.
		_lastNetworkInfo = getActiveNetworkInfo();

		// The app-wide listeners of the signal (settings, push) never ask to monitor, so NetworkUtils keeps its own
		// request for the life of the app; other requesters come and go on top of it.
		monitorNetworkState(this);
	}

	public boolean isOnline()
	{
		final NetworkInfo networkInfo = getActiveNetworkInfo();
		// A network that is active but not connected, for example still connecting, counts as
		// offline.
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Dispatched on the main thread on each connectivity change.
	 */
	public Signal<PropertyChange<NetworkUtils>> getNetworkChangedSignal()
	{
		return _networkChangedSignal;
	}

	/**
	 * Starts reporting connectivity changes for the requester, until it calls stopMonitoringNetworkState.
	 */
	public synchronized void monitorNetworkState(final Object requester)
	{
		// The set compares by identity: adding the same object twice returns false and neither
		// duplicates nor re-registers, while two equal but distinct objects count as two
		// requesters.
		if (_requesters.add(requester) && !_isReceiverRegistered)
		{
			final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			{
				_context.registerReceiver(_connectivityReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			}
			else
			{
				_context.registerReceiver(_connectivityReceiver, filter);
			}
			_isReceiverRegistered = true;
		}
	}

	public synchronized void stopMonitoringNetworkState(final Object requester)
	{
		// Removing a requester that was never added does nothing; the receiver is unregistered
		// only when the last requester leaves, and the constructor's own request keeps it
		// registered unless this instance itself is removed.
		if (_requesters.remove(requester) && _requesters.isEmpty() && _isReceiverRegistered)
		{
			_context.unregisterReceiver(_connectivityReceiver);
			_isReceiverRegistered = false;
		}
	}

	private NetworkInfo getActiveNetworkInfo()
	{
		// Without a connectivity manager the result is null, so isOnline reports false.
		return _connectivityManager != null ? _connectivityManager.getActiveNetworkInfo() : null;
	}

	private final BroadcastReceiver _connectivityReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			// The snapshot is updated before the sticky check, so it follows the current state
			// even when no event is sent.
			final NetworkInfo oldValue = _lastNetworkInfo;
			final NetworkInfo newValue = getActiveNetworkInfo();
			_lastNetworkInfo = newValue;

			// The sticky broadcast delivered on registration is the current state, not a change.
			if (isInitialStickyBroadcast())
			{
				return;
			}

			DpsLog.d(DpsLogCategory.NETWORK, "Network changed from %s to %s", oldValue, newValue);
			// The property name is "networkInfo"; old and new may each be null when there is no
			// active network.
			_networkChangedSignal.dispatch(new PropertyChange<NetworkUtils>(NetworkUtils.this, "networkInfo", oldValue, newValue, null));
		}
	};
}
