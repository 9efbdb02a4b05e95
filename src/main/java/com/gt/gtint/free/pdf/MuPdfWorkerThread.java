/*
 * Thread that runs an Android Looper whose Handler executes each posted Runnable one at a time, in
 * the order they were posted. run creates the handler, marks the thread ready, notifies the signal
 * object supplied by its creator and then loops without end. post wraps a runnable in a message
 * for that handler.
 */
package com.gt.gtint.free.pdf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;

public class MuPdfWorkerThread extends Thread {
	private Handler _handler = null;
	private boolean _ready = false;
	private Object _readySignal = null;

	public MuPdfWorkerThread(Object readySignal) {
		_readySignal = readySignal;
	}

	public synchronized boolean isReady() {
		return _ready;
	}

	public synchronized void post(Runnable runnable) {
		// Work posted before run has created the handler is logged and dropped.
		if (_handler == null) {
			DpsLog.e(DpsLogCategory.PDF, "MuPdfWorkerThread._handler is null");
		} else {
			Message msg = _handler.obtainMessage();
			// What code 0 is the only message the handler acts on.
			msg.what = 0;
			msg.obj = runnable;
			_handler.sendMessage(msg);
		}
	}

	@Override
	public void run() {
		setName("MuPdfWorkerThread");
		Looper.prepare();

		_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Runnable r = (Runnable) msg.obj;
					r.run();
					break;
				}
			}
		};

		// Ready is set before the notify, so a waiter that wakes and re-checks isReady sees true.
		_ready = true;
		synchronized(_readySignal) {
			_readySignal.notify();
		}

		Looper.loop();
	}
}
