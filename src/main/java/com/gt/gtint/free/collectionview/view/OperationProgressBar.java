/*
 * A ProgressBar that mirrors the progress of one Operation. setOperation moves its subscription to
 * the new operation's progress and state-change signals. Both handlers only post
 * _updateProgressRunnable to the UI thread, and _needsProgressUpdate merges a burst of signals
 * into one pending post. The runnable reads the current _operation and hides the bar when there is
 * none or it is done; otherwise it shows a 0 to 100 value.
 */
package com.gt.gtint.free.collectionview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationProgress;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public class OperationProgressBar extends ProgressBar
{
  @Inject ThreadUtils _threadUtils;

  /**
   * True while an update is posted but has not yet run. Handlers post only when they flip it from
   * false to true, so many signals before the UI thread runs give one refresh.
   */
  private AtomicBoolean _needsProgressUpdate = new AtomicBoolean(false);

  private final Runnable _updateProgressRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      // Clearing the flag first lets a signal that arrives during this run schedule a fresh post
      // instead of being lost.
      if (!_needsProgressUpdate.getAndSet(false)) return;

      final Operation<OperationProgress> operation = _operation;
      if (operation == null || operation.isDone()) {
        setVisibility(INVISIBLE);
        return;
      }

      final OperationProgress operationProgress = operation.getProgress();
      // The fraction is scaled and rounded, so 0.427 gives 43; null progress counts as 0.
      final int progress = (operationProgress == null ? 0 : (int) Math.round(operationProgress.getProgressPercent() * 100));

      // A value of 0 shows an indeterminate bar, and reaching 100 hides the bar even before the
      // operation reports done.
      setIndeterminate(progress == 0);
      setVisibility(progress < 100 ? VISIBLE : INVISIBLE);
      setProgress(progress);
    }
  };

  public OperationProgressBar(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    MainApplication.getApplication().getApplicationGraph().inject(this);
  }

  private final Signal.Handler<Operation<OperationProgress>> _progressChangeHandler = new Signal.Handler<Operation<OperationProgress>>()
  {
    @Override
    public void onDispatch(Operation<OperationProgress> operation)
    {
      if (!_needsProgressUpdate.getAndSet(true)) _threadUtils.postOnUiThread(_updateProgressRunnable, 0, false);
    }
  };

  private final Signal.Handler<Operation<OperationProgress>> _stateChangeHandler = new Signal.Handler<Operation<OperationProgress>>()
  {
    @Override
    public void onDispatch(Operation<OperationProgress> operation)
    {
      if (operation.isDone() && !_needsProgressUpdate.getAndSet(true)) _threadUtils.postOnUiThread(_updateProgressRunnable, 0, false);
    }
  };

  private Operation<OperationProgress> _operation;

  public synchronized void setOperation(Operation<OperationProgress> operation)
  {
    if (_operation != null) {
      _operation.getProgressSignal().remove(_progressChangeHandler);
      _operation.getStateChangeSignal().remove(_stateChangeHandler);
    }

    _operation = operation;

    if (_operation != null) {
      _operation.getProgressSignal().add(_progressChangeHandler);
      _operation.getStateChangeSignal().add(_stateChangeHandler);
    }

    // Forces a first refresh for the new operation, or a hide when it is null; if an update is
    // already pending, no second post is made.
    _progressChangeHandler.onDispatch(_operation);
  }
}
