package com.gt.gtint.free.content;

import android.graphics.Rect;

import com.google.common.util.concurrent.ListenableFutureTask;
import com.gt.gtint.free.articlemodel.Dimension;
import com.gt.gtint.free.image.RefCountedBitmap;
import com.gt.gtint.free.utils.concurrent.PrioritizedTaskScheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Renders one asset into a bitmap on a prioritized background scheduler.
 */
public abstract class AbstractRenderer {
    protected final PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> _scheduler;
    protected volatile Dimension _contentDeclaredSize;
    /**
     * Scale from asset units to bitmap pixels; 1 renders at the declared size.
     */
    protected volatile float _renderScale = 1;
    /**
     * The region to render, in bitmap pixels at the render scale; null renders the whole asset.
     */
    protected volatile Rect _viewport;
    private ListenableFutureTask<RefCountedBitmap> _currentTask;

    protected AbstractRenderer(PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> scheduler) {
        _scheduler = scheduler;
    }

    /**
     * Renders synchronously on the calling thread; the caller owns the returned reference. Null
     * when rendering failed.
     */
    public abstract RefCountedBitmap render();

    public void setContentDeclaredSize(Dimension declaredSize) {
        _contentDeclaredSize = declaredSize;
    }

    /**
     * Sets the scale and region of the next render. Renderers that always decode the whole asset
     * ignore both.
     */
    public void setRenderScale(float renderScale, Rect viewport) {
        _renderScale = renderScale;
        _viewport = viewport == null ? null : new Rect(viewport);
    }

    /**
     * Queues a render with the given priority, cancelling one still pending. The future yields the
     * bitmap, whose reference belongs to whoever gets it.
     */
    public synchronized ListenableFutureTask<RefCountedBitmap> renderAsync(LoadPriority priority) {
        cancel();
        final AtomicReference<ListenableFutureTask<RefCountedBitmap>> self = new AtomicReference<ListenableFutureTask<RefCountedBitmap>>();
        ListenableFutureTask<RefCountedBitmap> task = ListenableFutureTask.create(new Callable<RefCountedBitmap>() {
            @Override
            public RefCountedBitmap call() throws Exception {
                RefCountedBitmap bitmap = render();
                synchronized (AbstractRenderer.this) {
                    if (self.get().isCancelled()) {
                        // Cancelled while rendering: nobody gets the result, so its reference is
                        // given back here.
                        if (bitmap != null) {
                            bitmap.release();
                        }
                        return null;
                    }
                    if (_currentTask == self.get()) {
                        // Rendered: cancel() leaves it, so the result reaches its listeners.
                        _currentTask = null;
                    }
                }
                return bitmap;
            }
        });
        self.set(task);
        _currentTask = task;
        _scheduler.schedule(priority, task);
        return task;
    }

    /**
     * Cancels the pending or running render, if any; one that has already rendered delivers its
     * result.
     */
    public synchronized void cancel() {
        if (_currentTask != null) {
            _currentTask.cancel(true);
            _scheduler.cancel(_currentTask);
            _currentTask = null;
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
