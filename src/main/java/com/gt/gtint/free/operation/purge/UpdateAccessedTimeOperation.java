/*
 * Stores a caller-given last-accessed time on a Purgeable and persists it; the operation reports
 * itself as state changing, and both the target and the time are fixed at construction.
 */
package com.gt.gtint.free.operation.purge;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.Purgeable;
import com.gt.gtint.free.operation.Operation;

public class UpdateAccessedTimeOperation extends Operation<Void> {

    private final Purgeable _purgeable;
    private final long _lastAccessedTime;

    public UpdateAccessedTimeOperation(Purgeable purgeable, long lastAccessedTime) {
        super(true);

        _purgeable = purgeable;
        _lastAccessedTime = lastAccessedTime;
    }

    @Override
    public void doWork() throws Throwable {

        DpsLog.d(DpsLogCategory.FILE_PURGE, "Updating last accessed time of %s to time %d, %s", _purgeable.getClass().getSimpleName(),
                _lastAccessedTime, _purgeable.getId());

        // The operation's key is passed to the setter, as the purge operations do with
        // setDownloaded, and persist then writes the new time.
        _purgeable.setLastAccessedTime(_key, _lastAccessedTime);
        _purgeable.persist();
    }

    @Override
    public String getThreadDescription() {
        return _purgeable.getId();
    }

}
