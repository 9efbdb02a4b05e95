/*
 * Tracks the bytes downloaded across several files against a fixed total, summing the latest count
 * reported for each file.
 */
package com.gt.gtint.free.operation;

import java.io.File;
import java.util.HashMap;

public class FileListDownloadProgress implements OperationProgress {
    private long _bytesDownloaded;
    /**
     * Last count per file, which lets repeated reports replace earlier ones instead of adding to
     * them.
     */
    private final HashMap<File, Long> _bytesDownloadedMap;
    private final long _totalBytes;

    public FileListDownloadProgress(long totalBytes) {
        this._bytesDownloaded = 0;
        this._bytesDownloadedMap = new HashMap<File, Long>();
        this._totalBytes = totalBytes;
    }

    @Override
    public long getMaxProgress()
    {
        return this._totalBytes;
    }

    public void setBytesDownloaded(File file, long bytesDownloaded)
    {
        Long previousSize = this._bytesDownloadedMap.put(file, bytesDownloaded);
        // Only the change is added: a file reported at 100 and then at 250 adds 100, then 150,
        // leaving 250; a lower count reduces the total.
        long delta = bytesDownloaded - (previousSize != null ? previousSize : 0);
        this._bytesDownloaded += delta;
    }

    @Override
    public long getCurrentProgress()
    {
        return this._bytesDownloaded;
    }

    @Override
    public double getProgressPercent() {
        double progress;
        // Returns a fraction, not a percentage: 250 of 1000 bytes gives 0.25; a total of zero
        // gives NaN or infinity from double division.
        progress = ((double)this._bytesDownloaded) / this._totalBytes;
        return progress;
    }
}
