/*
 * Runs a batch of file downloads as one operation that can be paused and cancelled. A subclass
 * queues files in startDownloads through prepareAndStartDownload, which checks paths, skips files
 * already on disk and creates tasks through the download manager; doWork then blocks on a latch
 * sized to the started downloads. The shared _response callback moves each task between the
 * prepared, pending and completed sets under the operation's lock, counts the latch down and, on
 * failure, pauses the rest and interrupts the waiting thread. cancel, pause and resume take the
 * same lock and forward to the tasks.
 */
package com.gt.gtint.free.operation;

import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.downloadmanager.DpsDownloadManager;
import com.gt.gtint.free.downloadmanager.DpsDownloadTask;
import com.gt.gtint.free.downloadmanager.DpsDownloadTaskStatus;
import com.gt.gtint.free.downloadmanager.IDpsDownloadTaskResponse;
import com.gt.gtint.free.model.Purgeable;
import com.gt.gtint.free.operation.purge.PurgeManager;
import com.gt.gtint.free.utils.FileUtils;
import com.gt.gtint.free.utils.NameValuePair;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

public abstract class FileListDownloadOperation extends
    Operation<OperationProgress>
{
    @Inject
	PurgeManager _purgeManager;
    
    @Inject
    FileUtils _fileUtils;
    
    private final File _rootTempDir;
    private final File _rootDestinationDir;
    private final DpsDownloadManager _downloadManager;
    protected final ThreadUtils _threadUtils;
    protected final BackgroundExecutor _executor;
    protected final SettingsService _settingsService;
    private final DownloadTaskProgressListener _progressListener;
    
    public interface DownloadTaskProgressListener
    {
    	public void onTaskProgressChanged(Operation<OperationProgress> operation, File file, long bytesDownloaded);
    }

    /**
     * Tasks created but not started, keyed by final file path; they are never counted toward the
     * latch, so doWork does not wait for them.
     */
    protected final HashMap<File, DpsDownloadTask> _preparedDownloads = new HashMap<File, DpsDownloadTask>();
    /**
     * Started tasks keyed by final file path; doWork sizes the latch from this map, and pause and
     * resume act only on it.
     */
    protected final HashMap<File, DpsDownloadTask> _pendingDownloads = new HashMap<File, DpsDownloadTask>();
    /**
     * Source string of each task, removed when that task succeeds.
     */
    protected final HashMap<DpsDownloadTask, String> _taskToSourceMap = new HashMap<DpsDownloadTask, String>();
    /**
     * Final paths of finished downloads, so a later request for the same file is refused.
     */
    private final HashSet<File> _completedDownloads = new HashSet<File>();
    /**
     * Snapshot of the pending files taken when doWork sized the latch; removing a file from it
     * decides whether that file's success counts down, so each file counts at most once and files
     * started after the snapshot never count.
     */
    private final HashSet<File> _countedDownloads = new HashSet<File>();
    /**
     * Null until doWork creates it; volatile because callback threads read it outside the lock.
     */
    private volatile CountDownLatch _downloadLatch = null;
    /**
     * The thread blocked in doWork, set only while it runs, so cancel or a failed download can
     * interrupt its wait.
     */
    private volatile Thread _workerThread = null;
    /**
     * Set by any progress callback; doWork updates purge data only when it is true.
     */
    protected boolean _receivedDownloadProgress = false;

    public FileListDownloadOperation(boolean isStateChanging, File rootTempDir,
    		File rootDestinationDir, DownloadTaskProgressListener listener, DpsDownloadManager downloadManager,
    		ThreadUtils threadUtils, BackgroundExecutor executor,
    		SettingsService settingsService)
    {
        super(isStateChanging);
        this._isPausable = true;
        this._isCancelable = true;

        _rootTempDir = rootTempDir;
        _rootDestinationDir = rootDestinationDir;
        _downloadManager = downloadManager;
        _threadUtils = threadUtils;
        _executor = executor;
        _settingsService = settingsService;
        _progressListener = listener;
    }

    @Override
    public void doWork() throws Throwable
    {
        try
        {
            synchronized (this)
            {
                // Runs under the lock together with startDownloads and the latch setup, so a
                // callback that finishes a task meanwhile blocks until the snapshot and latch
                // exist and then counts down correctly.
                this.checkForInterruption();
                this._workerThread = Thread.currentThread();
                this.startDownloads();
                this._countedDownloads.clear();
                this._countedDownloads.addAll(this._pendingDownloads.keySet());
                // Example: three started files give a count of three, and each of their successes
                // counts down once; with no started files the count is zero and await returns at
                // once.
                this._downloadLatch = new CountDownLatch(this._pendingDownloads.size());
                // report initial progress before the first progress callback arrives
                this.updateProgress(getOperationProgress(this._pendingDownloads));
            }

            try
            {
                // Returns when every counted download has succeeded, or throws when cancel or a
                // failed download interrupts this thread.
                this._downloadLatch.await();
            }
            catch (InterruptedException ex)
            {
                // interrupted by cancel or a failed download; a cancel skips the completion callbacks,
                // a failed download goes on to onOperationFailure below
                if (this.getState() != OperationState.FAILED)
                {
                    return;
                }
            }
        }
        catch (Throwable t)
        {
            // Failure handling runs before the rethrow; the state switch at the end is skipped for
            // exceptions.
            this.onOperationFailure();

            throw t;
        }
        finally
        {
            synchronized (this)
            {
                // Cleared under the lock so a later cancel or failure does not interrupt this
                // thread after it has left the wait.
                this._workerThread = null;
            }

        	if (this._receivedDownloadProgress)
        	{
        		// always reflect changes in file size on disk, even if part of a purge
        		this._purgeManager.updatePurgeableSize(getPurgeable());
        		
	            // The last access time is only touched for operations that change state.
	            if (isStateChanging())
	            {
	                this._purgeManager.updateLastAccessedTime(
	                		getPurgeable(), _key);
	            }
        	}
        	
        	Throwable t = this.getThrowable();
        	// An IOException while fewer than 30,000,000 bytes are free on the SD card is reported
        	// to the purge manager as a full disk.
        	if (t instanceof IOException && 
        			_fileUtils.getAvailableSpaceOnSdCard() < 30 *1000 * 1000)
        	{
       			this._purgeManager.onDiskFullFailure();

        	}
        }

        // Reached after a normal wait, or after an interrupted wait in the FAILED state; any other
        // state calls neither hook.
        switch (this.getState())
        {
            case ACTIVE:
            case COMPLETED:
                this.onOperationSuccess();
                break;
            case FAILED:
                this.onOperationFailure();
                break;
        }
        
    }

    protected abstract Purgeable getPurgeable();

    /**
     * Called with the pending map right after startDownloads; the progress objects this operation
     * updates are cast to FileListDownloadProgress, so subclasses must return that type.
     */
    protected abstract OperationProgress getOperationProgress(HashMap<File, DpsDownloadTask> dict);

    /**
     * Runs while the operation's lock is held; only the files it leaves in the pending map are
     * waited for.
     */
    protected abstract void startDownloads() throws Exception;
    protected abstract void onOperationSuccess() throws Throwable;
    protected abstract void onOperationFailure();

    /**
     * Shared callback for every task this operation creates; it may run on other threads, so it
     * takes the operation's lock before touching the maps.
     */
    private final IDpsDownloadTaskResponse _response = new IDpsDownloadTaskResponse()
    {
        @Override
        public void onTaskStarted(DpsDownloadTask source)
        {
            DpsLog.v(DpsLogCategory.DOWNLOAD, "Started download of file. file:%s", source.getDownloadToFile());
        }

        @Override
        public void onTaskProgress(DpsDownloadTask source, long bytesCompleted, long bytesTotal)
        {
        	// Marks that bytes reached disk, so doWork refreshes the purgeable size afterwards.
        	_receivedDownloadProgress = true;
        	
            // The cast requires the progress object to be a FileListDownloadProgress.
            if (FileListDownloadOperation.this._progress != null)
            {
                ((FileListDownloadProgress) FileListDownloadOperation.this._progress).
                    setBytesDownloaded(source.getDownloadToFile(), bytesCompleted);
                FileListDownloadOperation.this.updateProgress(FileListDownloadOperation.this._progress);
            }

            if (FileListDownloadOperation.this._progressListener != null)
            {
                FileListDownloadOperation.this._progressListener.onTaskProgressChanged(
                	FileListDownloadOperation.this, source.getDownloadToFile(), bytesCompleted);
            }
        }

        @Override
        public void onTaskDone(DpsDownloadTask source, DpsDownloadTaskStatus status, Throwable ex)
        {
            // Only the success of a counted pending file counts the latch down, and the count
            // happens after the lock is released.
            boolean triggerLatch = false;
            switch (status)
            {
                case SUCCEEDED:
                    DpsLog.v(DpsLogCategory.DOWNLOAD, "Completed download of file: %s", source.getDownloadToFile());

                    synchronized (FileListDownloadOperation.this)
                    {
                        FileListDownloadOperation.this._taskToSourceMap.remove(source);
                        File downloadedFile = source.getDownloadToFile();
                        // A prepared task that succeeds is marked complete but was never counted,
                        // so it does not trigger the latch.
                        if (
                            FileListDownloadOperation.this._preparedDownloads.remove(downloadedFile) != null)
                        {
                            FileListDownloadOperation.this._completedDownloads.add(downloadedFile);
                        }
                        else if (FileListDownloadOperation.this._pendingDownloads.remove(downloadedFile) != null)
                        {
                            FileListDownloadOperation.this._completedDownloads.add(downloadedFile);
                            // remove returns true only the first time, so a repeated success
                            // callback cannot count down twice.
                            triggerLatch = FileListDownloadOperation.this._countedDownloads.remove(downloadedFile);
                        }
                    }

                    // Called outside the lock, after the file is already recorded as completed.
                    FileListDownloadOperation.this.onDownloadTaskSuccess(source);
                    break;

                case PAUSED:
                    DpsLog.v(DpsLogCategory.DOWNLOAD, "Paused download of file: %s", source.getDownloadToFile());
                    // Paused tasks keep their place in the maps and are not released, so resume
                    // can restart them.
                    break;

                case CANCELLED:
                    DpsLog.v(DpsLogCategory.DOWNLOAD, "Cancelled download of file: %s", source.getDownloadToFile());
                    break;

                case FAILED:
                    DpsLog.w(DpsLogCategory.DOWNLOAD, "Failed download of file: %s", source.getDownloadToFile());

                    // The state is set before taking the lock, so when doWork's wait is
                    // interrupted it sees FAILED and goes on to onOperationFailure.
                    FileListDownloadOperation.this.setState(OperationState.FAILED, ex);

                    synchronized (FileListDownloadOperation.this)
                    {
                        File failedFile = source.getDownloadToFile();

                        // The file is dropped from whichever map holds it but does not enter the
                        // completed set, so a later request may create a new task for it.
                        if (FileListDownloadOperation.this._preparedDownloads.remove(failedFile) == null)
                        {
                            FileListDownloadOperation.this._pendingDownloads.remove(failedFile);
                        }

	                    // The remaining tasks are paused, not released.
	                    for (DpsDownloadTask pendingDownload : FileListDownloadOperation.this._preparedDownloads.values())
	                    {
	                        pendingDownload.pause();
	                    }

	                    for (DpsDownloadTask pendingDownload : FileListDownloadOperation.this._pendingDownloads.values())
	                    {
	                        pendingDownload.pause();
	                    }

	                    if (FileListDownloadOperation.this._workerThread != null)
	                    {
	                        FileListDownloadOperation.this._workerThread.interrupt();
	                        // Nulled after the interrupt so a later cancel does not interrupt the
	                        // thread again.
	                        FileListDownloadOperation.this._workerThread = null;
	                    }
                        
                        // Leaves the switch from inside the synchronized block, which releases the
                        // lock.
                        break;
                    }

                default:
                    break;
            }

            // Done outside of the lock
            switch (status)
            {
                case SUCCEEDED:
                case CANCELLED:
                case FAILED:
                    // Finished tasks are released here; paused ones are kept.
                    source.release();
                    break;

                default:
                    break;
            }

            // The latch is null before doWork creates it, and no file is counted at that point
            // anyway.
            if (triggerLatch && FileListDownloadOperation.this._downloadLatch != null)
            {
                FileListDownloadOperation.this._downloadLatch.countDown();
            }
        }
    };

    @Override
    public boolean cancel()
    {
        synchronized (this)
        {
            // Tasks are paused only when the base class accepted the cancel; interrupting the
            // worker ends its wait in doWork.
            if (super.cancel())
            {
                for (DpsDownloadTask pendingDownload : this._preparedDownloads.values())
                {
                    pendingDownload.pause();
                }

                for (DpsDownloadTask pendingDownload : this._pendingDownloads.values())
                {
                    pendingDownload.pause();
                }

                if (this._workerThread != null)
                {
                    this._workerThread.interrupt();
                    this._workerThread = null;
                }

                return true;
            }
        }

        return false;
    }

    @Override
    public boolean pause()
    {
        synchronized (this)
        {
            if (super.pause())
            {
                // Only started tasks are paused; prepared tasks have not begun.
                for (DpsDownloadTask pendingDownload : this._pendingDownloads.values())
                {
                    DpsLog.v(DpsLogCategory.DOWNLOAD, "Pausing download task. file:%s", pendingDownload.getDownloadToFile());
                    pendingDownload.pause();
                }

                return true;
            }
        }

        return false;
    }

    @Override
    public boolean resume()
    {
        synchronized (this)
        {
            if (super.resume())
            {
                // Only started tasks are resumed; prepared tasks wait for a call with
                // startImmediately set.
                for (DpsDownloadTask pendingDownload : this._pendingDownloads.values())
                {
                    DpsLog.v(DpsLogCategory.DOWNLOAD, "Resuming download task. file:%s", pendingDownload.getDownloadToFile());
                    pendingDownload.resume();
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Hook run after a successful task's bookkeeping, outside the lock; it does nothing by
     * default.
     */
    protected void onDownloadTaskSuccess(DpsDownloadTask source)
    {
        // nothing to do
    }

    /**
     * Filter applied by the four-argument overload before any URL or path work.
     */
    protected abstract boolean shouldDownload(String source);

    /* Returns the download task that was created or started, or null if none was */
    protected final DpsDownloadTask prepareAndStartDownload(String deliveryUrl, String source, 
        String md5, boolean startImmediately) throws IOException
    {
        // Returns null without touching any map when the subclass rejects the source.
        if (shouldDownload(source))
        {
            // The download URL is built by the settings service, and no extra headers are sent.
            String downloadUrl = this._settingsService.createDeliveryUrl(deliveryUrl, source);
            return prepareAndStartDownload(downloadUrl,  
            		_rootTempDir, _rootDestinationDir, 
            		source, md5, null, startImmediately);
        }

        return null;
    }

    protected final DpsDownloadTask prepareAndStartDownload(String downloadUrl, 
    		File rootTempFolder,
    		File rootFinalFolder,
    		String source, String md5, List<NameValuePair> headers,
    		boolean startImmediately) throws MalformedURLException
    {
        if (source == null)
        {
            return null;
        }

        File localFilePath = new File(rootFinalFolder, source);

        // The source names the file under both the temp folder and the final folder, so it must
        // stay inside both.
        if (!isInsideFolder(rootFinalFolder, source) || !isInsideFolder(rootTempFolder, source))
        {
            DpsLog.w(DpsLogCategory.DOWNLOAD, "Not downloading file. Path is outside of the download folder: %s", source);
            return null;
        }

        // A file already at the final path is not downloaded again; its size on disk is reported
        // as progress instead and no task is recorded, so doWork does not wait for it.
        if (localFilePath.exists())
        {            
            DpsLog.v(DpsLogCategory.DOWNLOAD, "Not downloading file. File exists: %s", source);
            
        	long bytesDownloaded = localFilePath.length();
        	if (this._progress != null){
	       		((FileListDownloadProgress) FileListDownloadOperation.this._progress).
	                setBytesDownloaded(localFilePath, bytesDownloaded);
	            FileListDownloadOperation.this.updateProgress(FileListDownloadOperation.this._progress);
	        }

	        if (FileListDownloadOperation.this._progressListener != null)
	        {
	            FileListDownloadOperation.this._progressListener.onTaskProgressChanged(
	            	FileListDownloadOperation.this, localFilePath, bytesDownloaded);
	        }
            return null;
        }

        synchronized (this)
        {
            // A prepared task is promoted to pending and started only when startImmediately is
            // set; otherwise nothing changes and null is returned.
            if (this._preparedDownloads.containsKey(localFilePath))
            {                
                if (startImmediately)
                {
                    DpsDownloadTask existingDownload = this._preparedDownloads.get(localFilePath);
                    // A task promoted after doWork's snapshot is not counted in the latch.
                    this._pendingDownloads.put(localFilePath, existingDownload);
                    this._preparedDownloads.remove(localFilePath);
                    existingDownload.start();
                    return existingDownload;
                }
            }
            else if (this._pendingDownloads.containsKey(localFilePath) || 
                this._completedDownloads.contains(localFilePath))
            {
                DpsLog.v(DpsLogCategory.DOWNLOAD, "Not downloading file. File was already added to download queue or downloaded: %s", source);
            }
            else
            {
                // May throw MalformedURLException before any map has been changed.
                URL uri = new URL(downloadUrl);
                // The temp path uses the same relative source under the temp folder.
                File localTempPath = new File(rootTempFolder, source);
                               
                DpsLog.v(DpsLogCategory.DOWNLOAD, "Requesting download of file: %s", source);
                DpsDownloadTask downloadTask = this._downloadManager.createDownload(
                    uri, localTempPath, localFilePath, md5, headers, _response);
                this._taskToSourceMap.put(downloadTask, source);

                if (startImmediately)
                {
                    this._pendingDownloads.put(localFilePath, downloadTask);
                    downloadTask.start();
                }
                else
                {
                    // Held unstarted; a later call with startImmediately set starts it.
                    this._preparedDownloads.put(localFilePath, downloadTask);
                }

                return downloadTask;
            }
        }

        return null;
    }

    private static boolean isInsideFolder(File folder, String source)
    {
        try
        {
            // Compares canonical paths, so parts such as .. and symbolic links are resolved before
            // the check.
            String folderPath = new File(folder, ".").getCanonicalPath();
            String filePath = new File(folder, source).getCanonicalPath();
            // Appending the separator keeps a sibling folder such as dl2 from matching the folder
            // dl; a source of "." resolves to the folder itself and is rejected.
            String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
            return filePath.startsWith(prefix);
        }
        catch (IOException e)
        {
            // A path that cannot be resolved is treated as outside the folder.
            return false;
        }
    }
}
