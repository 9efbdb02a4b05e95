/*
 * Translates IO failures into DistributionException codes and maps those codes back to coarse
 * download failure categories. convertIOException checks the exception type first, then live
 * network state via NetworkUtils, then free space via FileUtils; getDownloadFailureType reads back
 * the code it set.
 */
package com.gt.gtint.free.utils;

import com.gt.gtint.free.ViewerExceptionCode;
import com.gt.gtint.free.operation.exceptions.DistributionException;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.net.ssl.SSLException;

@Singleton
public class ExceptionUtils {

    @Inject
    public ExceptionUtils(NetworkUtils networkUtils, FileUtils fileUtils) {
        _networkUtils = networkUtils;
        _fileUtils = fileUtils;
    }

    private final NetworkUtils _networkUtils;

    private final FileUtils _fileUtils;

    public DistributionException convertIOException(IOException e) {
        DistributionException de;
        // Type checks come first, so a SocketException maps to NETWORK_UNAVAILABLE even when the
        // disk is also full.
        if (e instanceof SocketException
                || e instanceof UnknownHostException
                || e instanceof InterruptedIOException
                || e instanceof SSLException) {
            de = new DistributionException(ViewerExceptionCode.NETWORK_UNAVAILABLE, "No network error", e, null, -1);
        } else if (!_networkUtils.isOnline()) {
            de = new DistributionException(ViewerExceptionCode.NETWORK_UNAVAILABLE, "No network error", e, null, -1);
        } else if (_fileUtils.getAvailableSpaceOnSdCard() < 30000000L) {
            de = new DistributionException(ViewerExceptionCode.NOT_ENOUGH_SPACE_TO_DOWNLOAD, "Out of disk space error", e, null, -1);

        } else {
            de = new DistributionException(ViewerExceptionCode.UNKNOWN_ERROR, "Unknown Error", e, null, -1);
        }

        return de;
    }

    public enum DownloadFailureType {
        NETWORK, FULL_DISK, OTHER;
    }

    /**
     * A null throwable, any non-DistributionException, and any other error code all fall through
     * to OTHER.
     */
    public DownloadFailureType getDownloadFailureType(Throwable throwable) {
        if (throwable instanceof DistributionException) {
            final DistributionException de = (DistributionException) throwable;
            final ViewerExceptionCode errorCode = de.getErrorCode();
            if (errorCode == ViewerExceptionCode.NETWORK_UNAVAILABLE) {
                return DownloadFailureType.NETWORK;
            } else if (errorCode == ViewerExceptionCode.NOT_ENOUGH_SPACE_TO_DOWNLOAD) {
                return DownloadFailureType.FULL_DISK;
            }
        }
        return DownloadFailureType.OTHER;
    }
}
