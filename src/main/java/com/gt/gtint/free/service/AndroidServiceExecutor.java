/*
 * Runs submitted tasks inside a bound background service. While a service reference is held, each
 * task is recorded as running and handed to the service's executor. Otherwise the task is queued
 * and a bind is started. Both methods synchronize on the executor, so the service check, the
 * queueing and the connecting flag change together.
 */
package com.gt.gtint.free.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;

public final class AndroidServiceExecutor implements Executor {

    private Context _context;
    private AndroidService _service;
    private BlockingQueue<Runnable> _queue;
    private Set<Runnable> _runningTasks;
    private ServiceConnection _serviceConnection;
    /**
     * Set once bindService succeeds, so later submissions during a pending bind only queue and do
     * not bind again.
     */
    private boolean _connecting;

    @Override
    public synchronized void execute(Runnable runnable) {
        if (_service != null) {
            _runningTasks.add(runnable);
            _service.execute(runnable);
        }
        else {
            _queue.add(runnable);
            if (!_connecting) {
                connectToAndroidService();
            }
        }
    }

    private synchronized void connectToAndroidService() {
        if (_service == null) {
            final Intent intent = new Intent(_context, AndroidService.class);
            // BIND_AUTO_CREATE starts the service if needed; a failed bind throws and leaves the
            // connecting flag unset.
            if (!_context.bindService(intent, _serviceConnection, Context.BIND_AUTO_CREATE)) {
                throw new IllegalStateException("Unable to bind to background service!");
            }
            _connecting = true;
        }
    }

    /**
     * Service side: onBind hands out its binder, and execute forwards tasks to its own executor.
     */
    public static final class AndroidService extends Service {

        public class Binder extends android.os.Binder {

        }

        private Binder _binder;
        private Executor _executor;

        @Override
        public IBinder onBind(Intent intent) {
            return _binder;
        }

        public void execute(Runnable command) {
            _executor.execute(command);
        }
    }
}
