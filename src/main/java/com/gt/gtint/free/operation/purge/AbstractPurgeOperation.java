package com.gt.gtint.free.operation.purge;

import com.gt.gtint.free.model.Purgeable;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationProgress;

/**
 * Base for operations that delete a purgeable model's files. Every subclass is cancelable, and
 * progress is reported as OperationProgress.
 */
public abstract class AbstractPurgeOperation extends Operation<OperationProgress> {

    // ------------------------------------------------------------------------
    // PROTECTED CONSTRUCTORS
    // ------------------------------------------------------------------------


    /**
     * Constructs a new AbstractPurgeOperation.
     *
     * @param isStateChanging true if this operation changes the underlying model state; false if
     *                        this operation does not cause state changes in the model.
     */
    protected AbstractPurgeOperation(boolean isStateChanging) {

        super(isStateChanging);

        // This operation can be canceled.
        _isCancelable = true;
    }


    // ------------------------------------------------------------------------
    // ABSTRACT FUNCTIONS
    // ------------------------------------------------------------------------


    /**
     * Returns the purgeable file model to be deleted.
     *
     * @return The purgeable file model.
     */
    abstract Purgeable getPurgeable();

    /**
     * Total bytes removed by the purge. Subclasses add up what recursiveDelete returns for each
     * folder they delete.
     */
    abstract long getBytesPurged();


}
