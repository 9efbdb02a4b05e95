/*
 * Holds a fixed maximum and a current value for pinning progress. The current value is volatile,
 * so a write from one thread is seen by readers on other threads.
 */
package com.gt.gtint.free.operation.pinning;

import com.gt.gtint.free.operation.OperationProgress;

public class PinOperationProgress implements OperationProgress
{
    private final long _maxProgress;

    private volatile long _currentProgress;

    public PinOperationProgress(long maxProgress)
    {
        _maxProgress = maxProgress;
    }

    @Override
    public long getMaxProgress()
    {
        return _maxProgress;
    }

    @Override
    public long getCurrentProgress()
    {
        return _currentProgress;
    }

    @Override
    public double getProgressPercent()
    {
        // Returns a fraction, not a percentage: 25 of 100 gives 0.25. With a zero maximum, double
        // division yields NaN or Infinity instead of throwing.
        return ((double) _currentProgress) / _maxProgress;
    }

    public void setCurrentProgress(long currentProgress)
    {
        _currentProgress = currentProgress;
    }
}
