/*
 * Describes a storage directory, or a volume known only by id and size, with a stable volume id
 * and its space figures. The file constructor gets its helpers from the application graph and
 * makes sure the directory exists. It then sets the volume id: "internal" when the directory
 * equals the app's external files dir. Otherwise the id is read from a .volumeid file, or a new
 * random UUID is written there, and a .nomedia marker is added.
 */
package com.gt.gtint.free.utils;

import com.google.common.base.Charsets;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import javax.inject.Inject;

public class StorageLocation
{
    @Inject StorageUtils _storageUtils;
    @Inject FileUtils _fileUtils;

    private final File _file;
    private String _volumeId = null;
    private Long _totalBytes = null;
    private final boolean _isInternal;

    StorageLocation(File file) throws IOException {
        // Injection has to happen first, because _fileUtils is used further down in this
        // constructor.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        if(file == null) {
            throw new NullPointerException("file must not be null");
        }

        _file = file;

        // Only a directory equal to the app's external files dir counts as internal; any other
        // directory gets the .volumeid and .nomedia files below.
        _isInternal = _file.equals(MainApplication.getAppContext().getExternalFilesDir(null));

        // make sure the destination folder exists
        _fileUtils.ensureDirExists(_file);

        // The id comes from the first line of .volumeid. If the file is missing, the read returns
        // null or the read fails, a fresh UUID is written and used instead. A failed write ends
        // construction with the IOException.
        if (!_isInternal) {
            File volumeIdFile = _fileUtils.createFile(_file, ".volumeid");
            boolean created = volumeIdFile.exists();
            if (created) {
                try {
                    String firstRow = _fileUtils.readFirstLine(volumeIdFile, Charsets.UTF_8);
                    if (firstRow == null) {
                        created = false;
                    } else {
                        _volumeId = firstRow;
                    }
                } catch (IOException e) {
                    DpsLog.e(DpsLogCategory.UTILS, "Can't read volume id file");
                    created = false;
                }

            }

            if (!created) {
                String randomVolumeId = UUID.randomUUID().toString();
                try {
                    _fileUtils.write(randomVolumeId.getBytes(Charsets.UTF_8), volumeIdFile);
                    _volumeId = randomVolumeId;
                } catch (IOException e) {
                    DpsLog.e(DpsLogCategory.UTILS, "Can't write .volumeid file");
                    throw e;
                }
            }

            // A failure to create the .nomedia marker also ends construction with an IOException.
            File mediaMarkerFile = _fileUtils.createFile(_file, ".nomedia");
            if (!mediaMarkerFile.exists()) {
                try {
                    _fileUtils.touch(mediaMarkerFile);
                } catch (IOException e) {
                    DpsLog.e(DpsLogCategory.UTILS, "Can't write .nomedia file");
                    throw e;
                }
            }
        } else {
            _volumeId = "internal";
        }
    }

    /**
     * Used when only a volume id and size are known. With no file, free bytes read as 0 and total
     * bytes stay at the given value.
     */
    StorageLocation(String volumeId, long totalBytes) {
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _volumeId = volumeId;
        _totalBytes = totalBytes;
        _isInternal = false;
        _file = null;
    }


    public boolean canWrite() {
        return _fileUtils.canWriteCompat(_file);
    }

    public String getVolumeId() {
        return _volumeId;
    }

    public long getTotalBytes() {
        // Total space is read from the file once and then cached; it is 0 when there is no file.
        if (_totalBytes == null) {
            _totalBytes = _file == null ? 0 : _file.getTotalSpace();
        }
        return _totalBytes;
    }

    public long getFreeBytes() {
        return _file == null ? 0 : _file.getUsableSpace();
    }

    public boolean isInternal() {
        return _isInternal;
    }

    @Override
    public int hashCode() {
        // Equality and hash both use the file and the volume id, so the same id on a different
        // file gives a different location.
        return Objects.hashCode(_file, _volumeId);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof  StorageLocation) {
            StorageLocation other = (StorageLocation)obj;
            return Objects.equal(_file, other._file)
                    && Objects.equal(_volumeId, other._volumeId);
        }
        return false;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("file", _file)
                .add("volumedId", _volumeId).toString();
    }
}
