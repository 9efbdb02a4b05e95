package com.gt.gtint.free.model;

import com.gt.gtint.free.operation.OperationOwner;
import com.gt.gtint.free.utils.ModificationKey;

import java.io.File;
import java.sql.SQLException;

/**
 * An object whose local files can be purged from the device.
 */
public interface Purgeable extends OperationOwner {

    /**
     * @return The database ID
     */
    public String getId();

    /**
     * Saves this object.
     * @throws java.sql.SQLException
     */
    public void persist() throws SQLException;

    /**
     * @return The last time this object was accessed, as a timestamp
     */
    public long getLastAccessedTime();

    /**
     * Sets the last time this object was accessed.
     * @param newAccessTime
     * The new access timestamp
     */
    public void setLastAccessedTime(ModificationKey modKey, long newAccessTime);

    /**
     * @return The File that this object is located on the disk in
     */
    public File getRoot();

    /**
     * @return The id of this object's local storage
     */
    public String getLocalStorageId();

}
