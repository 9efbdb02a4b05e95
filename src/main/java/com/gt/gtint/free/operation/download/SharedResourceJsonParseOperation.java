/*
 * Reads the manifest.json that sits in a shared resource's root directory, parses it into a
 * descriptor and stores that descriptor on the resource. If the resource already holds a manifest,
 * no work is done. The file name matches the one SharedResourceJsonDownloadOperation saves. The
 * operation can be neither cancelled nor paused, and its thread is labelled with the resource id.
 */
package com.gt.gtint.free.operation.download;

import com.gt.gtint.free.articlemodel.parser.ManifestJsonReader;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.SharedResource;
import com.gt.gtint.free.model.vo.ManifestJsonDescriptor;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationProgress;
import com.gt.gtint.free.utils.FileUtils;
import com.gt.gtint.free.utils.factories.StreamFactory;

import java.io.File;
import java.io.InputStream;

/**
 * Parses the downloaded manifest.json of a shared resource and stores the result on the shared resource,
 * unless it has already been parsed
 */
public class SharedResourceJsonParseOperation extends Operation<OperationProgress> {

    private final SharedResource _sharedResource;

    private final FileUtils _fileUtils;
    private final StreamFactory _streamFactory;
    private final ManifestJsonReader _manifestJsonReader;

    public SharedResourceJsonParseOperation(SharedResource sharedResource, FileUtils fileUtils, StreamFactory streamFactory, ManifestJsonReader manifestJsonReader) {
        super(true);

        _isCancelable = false;
        _isPausable = false;

        _sharedResource = sharedResource;

        _fileUtils = fileUtils;
        _streamFactory = streamFactory;
        _manifestJsonReader = manifestJsonReader;
    }

    @Override
    public void doWork() throws Throwable {
        ManifestJsonDescriptor manifestJsonDescriptor;

        // This check makes a repeated run a no-op once a descriptor has been stored.
        if(_sharedResource.getManifestJson() == null) {
            final String path = _sharedResource.getRoot().getAbsolutePath();

            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Beginning manifest json parse for shared resource %s at path %s", _sharedResource.getId(), path);

            // The path is the root's absolute path plus the separator and manifest.json, for
            // example "/x/res" gives "/x/res/manifest.json".
            File manifestJson = _fileUtils.createFile(path + File.separatorChar + "manifest.json");
            InputStream stream = _streamFactory.createFileInputStream(manifestJson);

            // Any read or parse error propagates out of doWork, and the resource is then left
            // without a manifest.
            manifestJsonDescriptor = _manifestJsonReader.readManifestJson(stream);

            // The setter receives this operation's key and the operation itself along with the
            // descriptor.
            _sharedResource.setManifestJson(_key, this, manifestJsonDescriptor);

            DpsLog.d(DpsLogCategory.SHARED_RESOURCE, "Completed manifest json parse for shared resource %s at path %s", _sharedResource.getId(), path);
        }
    }

    @Override
    public String getThreadDescription() {
        return _sharedResource.getId();
    }
}
