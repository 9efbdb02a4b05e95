/*
 * Builds StorageLocation instances. The file variant returns null instead of throwing when the
 * constructor fails with an IOException, such as a failed .volumeid or .nomedia write, so callers
 * must check for null.
 */
package com.gt.gtint.free.utils;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class StorageLocationFactory
{
     @Inject public StorageLocationFactory() {
     }

     StorageLocation createStorageLocation(File file) {
        StorageLocation storageLocation = null;
        try {
            storageLocation = new StorageLocation(file);
        }
        catch (IOException e) {
        }

        return storageLocation;
    }

    StorageLocation createStorageLocation(String volumeId, long totalBytes) {
         return new StorageLocation(volumeId, totalBytes);
    }

}
