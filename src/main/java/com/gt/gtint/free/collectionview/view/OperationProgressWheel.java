/*
 * A ProgressWheel that follows one Operation's progress and takes chrome colors and opacity.
 * setOperation moves the progress and state-change subscriptions to the new operation and
 * schedules a refresh. The signal handlers post _updateProgressRunnable to the UI thread, and
 * _needsProgressUpdate merges repeated signals into one post. The runnable works out a 0 to 1
 * fraction and applies it either instantly or through setProgress, depending on
 * _needsImmediateProgressUpdate.
 */
package com.gt.gtint.free.collectionview.view;

import android.content.Context;
import android.util.AttributeSet;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.chrome.ChromeStyleDescriptor;
import com.gt.gtint.free.chrome.ChromeView;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationProgress;
import com.gt.gtint.free.operation.OperationState;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.utils.FontUtils;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public class OperationProgressWheel extends ProgressWheel implements ChromeView
{
  @Inject ThreadUtils _threadUtils;

  private AtomicBoolean _needsProgressUpdate = new AtomicBoolean(false);
  /**
   * Set only by setOperation. The first valid value for a new operation goes through
   * setImmediateProgress, and later values go through setProgress.
   */
  private AtomicBoolean _needsImmediateProgressUpdate = new AtomicBoolean(false);

  private final Runnable _updateProgressRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      if (!_needsProgressUpdate.getAndSet(false)) return;

      final Operation<OperationProgress> operation = _operation;
      // Unlike the bar, a null operation leaves the wheel as it is instead of hiding it.
      if (operation == null) {
        return;
      }

      float progress;
      // A completed operation on a determinate wheel snaps to 1.0. An inactive operation or null
      // progress gives -1, which the check below treats as no change.
      if (operation.getState() == OperationState.COMPLETED && isDeterminate()) {
        progress = 1.0f;
      } else {
        if (operation.isActive()) {
          final OperationProgress operationProgress = operation.getProgress();
          progress = operationProgress == null ? -1f: (float)operationProgress.getProgressPercent();
        } else {
          progress = -1f;
        }
      }

      if (progress >= 0f) {
        // A -1 progress never reaches this line, so the immediate flag stays set until the first
        // valid value consumes it.
        if (_needsImmediateProgressUpdate.getAndSet(false)) {
          setImmediateProgress(progress);
        } else {
          setProgress(progress);
        }
      }
    }
  };

  public OperationProgressWheel(Context context, AttributeSet attrs)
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

      // Both flags are set directly rather than through the handler, so the next run both
      // refreshes and applies the value instantly.
      _needsProgressUpdate.set(true);
      _needsImmediateProgressUpdate.set(true);
      _threadUtils.runOnUiThread(_updateProgressRunnable);
    }
  }

  @Override
  public void setCustomStyle(ChromeStyleDescriptor ccsd, FontUtils fontUtils)
  {
    // Each style field is optional; only non-null ones override the bar color, rim color or alpha.
    if (ccsd != null) {
      if (ccsd.primaryColor != null) {
        super.setBarColor(ccsd.primaryColor);
      }

      if (ccsd.secondaryColor != null) {
        super.setRimColor(ccsd.secondaryColor);
      }

      if (ccsd.primaryOpacity != null) {
        super.setAlpha(ccsd.primaryOpacity);
      }
    }
  }
}
