/*
 * Reads a dynamic content item's manifest.xml from its root and stores the parsed descriptor on
 * the item, doing nothing if a manifest is already set. Before storing it, an item not yet
 * installed tries to reuse files from other versions of the same content. Each other version with
 * a downloaded manifest has its descriptor read and its resources indexed by MD5, and matching
 * files are copied while a purge blocker holds that version. Html index manifests then get every
 * resource as shared, and the manifest is set last, so if parsing throws, the item keeps no
 * manifest.
 */
package com.gt.gtint.free.operation.download;

import com.gt.gtint.free.articlemodel.parser.DynamicContentManifestXmlReader;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.DynamicContent;
import com.gt.gtint.free.model.vo.DynamicContentManifestDescriptor;
import com.gt.gtint.free.model.vo.Resource;
import com.gt.gtint.free.operation.Operation;
import com.gt.gtint.free.operation.OperationProgress;
import com.gt.gtint.free.operation.purge.PurgeManager;
import com.gt.gtint.free.utils.DatabaseUtils;
import com.gt.gtint.free.utils.FileUtils;
import com.gt.gtint.free.utils.factories.StreamFactory;

import java.io.File;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

/**
 * Parses a manifest xml file. Sets the purgeable's manifest if successful.
 * 
 */
public class ManifestXmlParseOperation extends Operation<OperationProgress> {

    private final DynamicContent _dynamicContent;

    /**
     * Injected by ManifestXmlParseOperation$$InjectAdapter after construction, so it is still null
     * inside the constructor; it is used only to block purging of other versions and to update the
     * item's size.
     */
    @Inject
    PurgeManager _purgeManager;

    private final FileUtils _fileUtils;

    private final DatabaseUtils _databaseUtils;

    private final StreamFactory _streamFactory;

    private final DynamicContentManifestXmlReader _dynamicContentManifestXmlReader;

    public ManifestXmlParseOperation(DynamicContent dynamicContent, FileUtils fileUtils,
            DatabaseUtils databaseUtils, StreamFactory streamFactory,
            DynamicContentManifestXmlReader dynamicContentManifestXmlReader) {
        super(true);
        _isCancelable = true;
        _dynamicContent = dynamicContent;
        _fileUtils = fileUtils;
        _databaseUtils = databaseUtils;
        _streamFactory = streamFactory;
        _dynamicContentManifestXmlReader = dynamicContentManifestXmlReader;
    }

    @Override
    public void doWork() throws Throwable {
        DpsLog.i(DpsLogCategory.PERFORMANCE, "Manifest Parse:%s", DpsLog.getName(_dynamicContent));

        // We may already have the manifest.
        if (_dynamicContent.getManifest() == null) {

            // basePath is the item's root, used both to locate manifest.xml and in the log lines.
            final String basePath = _dynamicContent.getRoot().getAbsolutePath();

            DpsLog.d(DpsLogCategory.CONTENT_PROCESSING,
                    "Beginning manifest parse for %s %s at path %s", _dynamicContent.getClass()
                            .getSimpleName(), _dynamicContent.getId(), basePath);

            // The file name matches the manifest.xml name that the download operation passes for
            // the content's root.
            final File manifestXmlFile = _fileUtils.createFile(basePath + File.separatorChar
                    + "manifest.xml");
            final InputStream isManifestXml = _streamFactory.createFileInputStream(manifestXmlFile);
            // If reading throws, the exception leaves doWork before setManifest runs, so the item
            // keeps a null manifest.
            DynamicContentManifestDescriptor manifest = _dynamicContentManifestXmlReader
                    .readManifestXml(isManifestXml);
            // Installed items skip file reuse; only content not yet installed copies files from
            // other versions.
            if (!_dynamicContent.isInstalled()) {
                Collection<Resource> resources = manifest.resources.values();
                final List<DynamicContent> otherDynamicContents = _databaseUtils
                        .getOtherVersionDynamicContent(_dynamicContent);
                if (!otherDynamicContents.isEmpty()) {
                    DpsLog.d(DpsLogCategory.CONTENT_PROCESSING,
                            "Found %d other versions of the dynamicContent to copy files from: %s",
                            otherDynamicContents.size(), _dynamicContent.getId());
                    boolean wasFileCopied = false;
                    // The trim is the manifest href's length minus one; for example, a
                    // 20-character href gives 19. Each source version computes its own trim from
                    // its own href.
                    final int hrefDestinationFrontTrim = _dynamicContent.getManifestHref().length() - 1;
                    for (final DynamicContent otherDynamicContent : otherDynamicContents) {
                        // Hold a purge blocker for the old purgeable since we may take some actions
                        // on it.
                        _purgeManager.registerPurgeBlocker(otherDynamicContent, this,
                                false);
                        // Each version is handled in its own try, so a failure reading or copying
                        // from one version is logged and the loop moves on to the next.
                        try {
                            // Versions without a downloaded manifest have nothing to copy and are
                            // passed over, though their purge blocker is still registered and
                            // released.
                            if (otherDynamicContent
                                    .isDownloaded(DynamicContent.DownloadPart.MANIFEST_XML)) { // Other version has something downloaded.
                                // We can check if there are any prior existing files we can copy over...
                                DpsLog.v(DpsLogCategory.CONTENT_PROCESSING,
                                        "Other dynamicContent version %s has something downloaded. Checking for files to copy to new version. %s",
                                        otherDynamicContent.getLocalStorageId(),
                                        _dynamicContent.getLocalStorageId());
                                DynamicContentManifestDescriptor priorDescriptor = otherDynamicContent
                                        .getManifest();
                                // If the other version holds no parsed manifest in memory, its
                                // descriptor is read from the manifest.xml file in that version's
                                // root.
                                if (priorDescriptor == null) {
                                    final String otherBasePath = otherDynamicContent.getRoot()
                                            .getAbsolutePath();
                                    DpsLog.d(DpsLogCategory.CONTENT_PROCESSING,
                                            "Beginning manifest xml parse of old other version dynamicContent \"%s\" at path \"%s\"",
                                            otherDynamicContent.getId(), otherBasePath);
                                    final File manifestJsonFile = _fileUtils
                                            .createFile(otherBasePath + File.separatorChar
                                                    + "manifest.xml");
                                    final InputStream isManifestJson = _streamFactory
                                            .createFileInputStream(manifestJsonFile);
                                    priorDescriptor = _dynamicContentManifestXmlReader
                                            .readManifestXml(isManifestJson);
                                }
                                // Prior resources are keyed by MD5 so that files with identical
                                // content can be matched whatever their names; if two share an
                                // MD5, the later one in iteration order replaces the earlier one.
                                final HashMap<String, Resource> priorResourceMap = new HashMap<String, Resource>();
                                for (Resource priorResource : priorDescriptor.resources.values()) {
                                    priorResourceMap.put(priorResource.md5, priorResource);
                                }
                                final int hrefSourceFrontTrim = otherDynamicContent
                                        .getManifestHref().length() - 1;
                                // The |= keeps wasFileCopied true once any version reports a copy,
                                // so a later version that copies nothing cannot reset it.
                                wasFileCopied |= _fileUtils.copyMatchingResourcesBetweenPurgeables(
                                        otherDynamicContent,
                                        priorResourceMap,
                                        hrefSourceFrontTrim,
                                        _dynamicContent,
                                        resources,
                                        hrefDestinationFrontTrim);
                            }

                        } catch (Exception e) {
                            DpsLog.e(DpsLogCategory.CONTENT_PROCESSING, e,
                                    "Failed to copy files from dynamicContent \"%s\"",
                                    otherDynamicContent.getId());
                        } finally {
                            // Unregister from old purgeable dynamicContent.
                            _purgeManager.unregisterPurgeBlocker(
                                    otherDynamicContent, this, false, false);
                        }
                    }

                    // The size is updated once, after all versions have been tried, rather than
                    // after each copy.
                    if (wasFileCopied) {
                        // We copied at least one file over - update the purgeable's size.
                        _purgeManager.updatePurgeableSize(_dynamicContent);
                    }
                } else {
                    DpsLog.d(DpsLogCategory.CONTENT_PROCESSING,
                            "Couldn't find any other versions of the dynamicContent to copy files from: %s",
                            _dynamicContent.getId());
                }
            }
            // For an html index manifest, all resources are treated as shared resources.
            if (manifest.isHtmlIndexType()) {
                final Collection<Resource> resources = manifest.resources.values();
                // The array is sized from the collection and replaces any shared resources the
                // reader produced.
                manifest.sharedResources = resources.toArray(new Resource[resources.size()]);
            }

            // Setting the manifest last means the html index adjustment is already in place when
            // the item receives the descriptor.
            _dynamicContent.setManifest(_key, this, manifest);
            DpsLog.d(DpsLogCategory.CONTENT_PROCESSING,
                    "Completed manifest parse for %s %s at path %s", _dynamicContent.getClass()
                            .getSimpleName(), _dynamicContent.getId(), basePath);

            DpsLog.i(DpsLogCategory.PERFORMANCE, "Manifest Parse Done: %s", DpsLog.getName(_dynamicContent));
        }
    }

    @Override
    public String getThreadDescription() {

        // The content id is the description, the same id printed in this operation's debug logs.
        return _dynamicContent.getId();
    }
}
