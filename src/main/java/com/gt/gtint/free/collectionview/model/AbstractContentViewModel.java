package com.gt.gtint.free.collectionview.model;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.model.DynamicContent;
import com.gt.gtint.free.signal.SignalFactory;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

/**
 * View models contain calculated display values and are modifiable versions
 * of the actual models (or dynamic content).
 *
 * @param <T> The model class being viewed.
 */
public abstract class AbstractContentViewModel<T> {
    /**
     * Tells setters whether to fire their change signal after storing a value.
     */
    public enum DispatchChange {
        YES,
        NO
    }

    /**
     * Filled by the injection in the constructor, so it is still null during field initialisation
     * in this class.
     */
    @Inject SignalFactory _signalFactory;

    /**
     * One read-write lock per view model; subclasses guard their mutable state with _writeLock and
     * _readLock.
     */
    protected final ReentrantReadWriteLock _lock
            = new ReentrantReadWriteLock();
    protected final Lock _writeLock = _lock.writeLock();
    protected final Lock _readLock = _lock.readLock();

    public final T model;
    public final DynamicContent dynamicContent;

    /**
     * A null model is rejected; dynamicContent may be null here.
     */
    public AbstractContentViewModel(T model, DynamicContent dynamicContent) {
        if(model == null) {
            throw new IllegalArgumentException("Overlay must not be null");
        }
        this.model = model;
        this.dynamicContent = dynamicContent;
        // Injects last, once model and dynamicContent are set; _signalFactory is usable only after
        // this returns.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }
}
