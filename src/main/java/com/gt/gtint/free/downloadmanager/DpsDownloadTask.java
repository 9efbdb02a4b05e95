/*
 * Downloads one URL to a file on a background thread and reports to a callback. start queues
 * download() on the manager; download moves PENDING to RUNNING, then runs transfer and
 * verifyAndMove. Success gives SUCCEEDED, while any throwable becomes CANCELLED after release,
 * PAUSED after a pause request and FAILED otherwise. Status, flags and the live HTTP call are
 * shared between caller threads and the download thread under the task's monitor, and pause and
 * release cancel the call so a blocked request ends. The temp file is kept across pauses, and its
 * length becomes the Range start of the next run.
 */
package com.gt.gtint.free.downloadmanager;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.utils.HttpUtils;
import com.gt.gtint.free.utils.NameValuePair;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;

/**
 * One file download: an HTTP GET into a temporary file, resumed with a Range request after a pause,
 * checked against the expected length and md5, then moved to its destination. Tasks are compared
 * by identity.
 */
public class DpsDownloadTask {

	private static final int BUFFER_SIZE = 16 * 1024;
	/**
	 * Progress is sent at most once every 100 ms while reading, plus once at the end.
	 */
	private static final long PROGRESS_INTERVAL_MS = 100;

	private final DpsDownloadManager _manager;
	private final HttpUtils _httpUtils;
	private final URL _url;
	private final File _tempFile;
	private final File _destFile;
	private final String _md5;
	private final List<NameValuePair> _headers;
	/**
	 * Volatile because release clears it from another thread; readers copy it to a local before
	 * the null check.
	 */
	private volatile IDpsDownloadTaskResponse _callback;

	/**
	 * Guarded by this task's monitor.
	 */
	private DpsDownloadTaskStatus _status = DpsDownloadTaskStatus.PENDING;
	/**
	 * True from start until download picks the task up, so a second start cannot queue a second
	 * runnable.
	 */
	private boolean _scheduled = false;
	private boolean _pauseRequested = false;
	private boolean _released = false;
	/**
	 * The request in flight, set by execute and cleared when download ends, so pause and release
	 * can cancel it.
	 */
	private Call _call = null;

	DpsDownloadTask(DpsDownloadManager manager, HttpUtils httpUtils, URL url, File tempFile, File destFile,
					String md5, List<NameValuePair> headers, IDpsDownloadTaskResponse callback) {
		_manager = manager;
		_httpUtils = httpUtils;
		_url = url;
		_tempFile = tempFile;
		_destFile = destFile;
		_md5 = md5;
		_headers = headers;
		_callback = callback;
	}

	/**
	 * Queues the download. Does nothing if it is already queued, running or finished.
	 */
	public void start() {
		synchronized (this) {
			if (_released || _scheduled || _status != DpsDownloadTaskStatus.PENDING) {
				return;
			}
			_scheduled = true;
			// Clears the pause flag so a fresh run is not stopped by it.
			_pauseRequested = false;
		}
		// Scheduled outside the lock, so the scheduler is never entered while this task's monitor
		// is held.
		_manager.schedule(new Runnable() {
			@Override
			public void run() {
				download();
			}
		});
	}

	/**
	 * Pauses a queued or running download; the data downloaded so far is kept for resume().
	 */
	public void pause() {
		boolean notifyNow = false;
		Call call;
		synchronized (this) {
			// A running download is only flagged; the read loop or the cancelled call then throws,
			// and download reports PAUSED.
			if (_status == DpsDownloadTaskStatus.RUNNING) {
				_pauseRequested = true;
				call = _call;
			} else if (_status == DpsDownloadTaskStatus.PENDING && _scheduled) {
				// Still waiting in the queue: it will not run.
				_scheduled = false;
				_status = DpsDownloadTaskStatus.PAUSED;
				notifyNow = true;
				call = null;
			} else {
				return;
			}
		}
		// The call is cancelled outside the lock, so the cancellation never runs while this task's
		// monitor is held.
		if (call != null) {
			call.cancel();
		}
		if (notifyNow) {
			// The queued runnable stays in the manager's queue, but when it runs download sees
			// _scheduled false and returns, so this is the only notification.
			notifyDone(DpsDownloadTaskStatus.PAUSED, null);
		}
	}

	/**
	 * Queues a paused download again; it continues where it stopped.
	 */
	public void resume() {
		synchronized (this) {
			if (_status != DpsDownloadTaskStatus.PAUSED) {
				return;
			}
			// Back to PENDING so start accepts it; the temp file still holds the earlier bytes, so
			// transfer requests only the rest.
			_status = DpsDownloadTaskStatus.PENDING;
		}
		start();
	}

	/**
	 * Frees the task once its final status has been handled. A task that has not finished is
	 * cancelled.
	 */
	public void release() {
		Call call = null;
		synchronized (this) {
			_released = true;
			// No callback runs after release, so a download that ends later reports nothing.
			_callback = null;
			// SUCCEEDED, FAILED and CANCELLED are kept; any unfinished state becomes CANCELLED.
			if (_status == DpsDownloadTaskStatus.PENDING || _status == DpsDownloadTaskStatus.RUNNING
					|| _status == DpsDownloadTaskStatus.PAUSED) {
				_status = DpsDownloadTaskStatus.CANCELLED;
				_scheduled = false;
				call = _call;
			}
		}
		if (call != null) {
			call.cancel();
		}
	}

	/**
	 * @return the destination file of the download.
	 */
	public File getDownloadToFile() {
		return _destFile;
	}

	public synchronized DpsDownloadTaskStatus getStatus() {
		return _status;
	}

	/**
	 * Runs on a download thread.
	 */
	private void download() {
		synchronized (this) {
			// Ends runs that were paused while queued or released, since either leaves the task
			// unscheduled or not PENDING.
			if (!_scheduled || _released || _status != DpsDownloadTaskStatus.PENDING) {
				return;
			}
			_scheduled = false;
			_status = DpsDownloadTaskStatus.RUNNING;
		}

		IDpsDownloadTaskResponse callback = _callback;
		if (callback != null) {
			callback.onTaskStarted(this);
		}

		DpsDownloadTaskStatus result;
		Throwable error = null;
		try {
			transfer();
			verifyAndMove();
			result = DpsDownloadTaskStatus.SUCCEEDED;
		} catch (Throwable t) {
			synchronized (this) {
				// Released wins over paused. A stop caused by the flags arrives as an exception,
				// so the flags, not the exception type, decide the result.
				result = _released ? DpsDownloadTaskStatus.CANCELLED
						: _pauseRequested ? DpsDownloadTaskStatus.PAUSED : DpsDownloadTaskStatus.FAILED;
			}
			if (result == DpsDownloadTaskStatus.FAILED) {
				error = t;
				DpsLog.w(DpsLogCategory.DOWNLOAD, t, "Download failed: %s", _url);
			}
		}

		synchronized (this) {
			_call = null;
			_pauseRequested = false;
			// If release changed the status meanwhile, its CANCELLED stands and is what gets
			// passed on.
			if (_status == DpsDownloadTaskStatus.RUNNING) {
				_status = result;
			} else {
				// released meanwhile
				result = _status;
			}
		}
		notifyDone(result, error);
	}

	private void notifyDone(DpsDownloadTaskStatus status, Throwable error) {
		IDpsDownloadTaskResponse callback = _callback;
		if (callback != null) {
			callback.onTaskDone(this, status, error);
		}
	}

	/**
	 * Downloads into the temp file, continuing after the bytes it already holds.
	 */
	private void transfer() throws IOException {
		File parent = _tempFile.getParentFile();
		// Existence is checked again after a failed mkdirs, so a folder created meanwhile does not
		// count as a failure.
		if (parent != null && !parent.exists() && !parent.mkdirs() && !parent.exists()) {
			throw new IOException("Unable to create folder " + parent);
		}

		// The length of a partial file from an earlier run is the resume point; 0 requests the
		// whole file.
		long existing = _tempFile.exists() ? _tempFile.length() : 0;
		Response response = execute(existing);
		int code = response.code();

		// Without existing bytes, a 416 falls through to the failure below; either way,
		// verifyAndMove still runs after a return here.
		if (code == 416 && existing > 0) {
			// The temp file already holds the whole file.
			response.body().close();
			reportProgress(existing, existing);
			return;
		}
		if (!response.isSuccessful()) {
			response.body().close();
			throw new IOException("HTTP " + code + " downloading " + _url);
		}
		if (code != 206) {
			// The server sent the whole file.
			existing = 0;
		}

		ResponseBody body = response.body();
		long contentLength = body.contentLength();
		// Example: 4096 bytes already on disk and a 206 with content length 1000 give a total of
		// 5096; an unknown length of -1 makes the total -1 and skips the length check at the end.
		long total = contentLength >= 0 ? existing + contentLength : -1;
		long done = existing;

		InputStream in = body.byteStream();
		// Appends only when resuming; a full response overwrites the temp file.
		OutputStream out = new FileOutputStream(_tempFile, existing > 0);
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			long lastReport = 0;
			int read;
			while ((read = in.read(buffer)) != -1) {
				synchronized (this) {
					// Checked once per buffer, so a pause or release ends the loop at the next
					// read that returns data.
					if (_pauseRequested || _released) {
						throw new IOException("Download stopped: " + _url);
					}
				}
				out.write(buffer, 0, read);
				done += read;
				long now = System.currentTimeMillis();
				if (now - lastReport >= PROGRESS_INTERVAL_MS) {
					lastReport = now;
					reportProgress(done, total);
				}
			}
		} finally {
			try {
				out.close();
			} finally {
				body.close();
			}
		}
		reportProgress(done, total);

		// A short body, such as 4000 of 5096 bytes, is a failure; the bytes already written stay
		// in the temp file.
		if (total >= 0 && done != total) {
			throw new IOException("Incomplete download of " + _url + ": " + done + " of " + total + " bytes");
		}
	}

	private Response execute(long existing) throws IOException {
		Request.Builder builder = _httpUtils.createRequestBuilder().url(_url).get();
		if (_headers != null) {
			for (NameValuePair header : _headers) {
				builder.header(header.getName(), header.getValue());
			}
		}
		if (existing > 0) {
			// Open-ended range: with 4096 bytes on disk this asks for bytes=4096-, the rest of the
			// file.
			builder.header("Range", "bytes=" + existing + "-");
		}
		Call call = _httpUtils.getHttpClient().newCall(builder.build());
		// Checked under the lock before the call is published, so a pause that arrived while the
		// request was being built stops the run before anything is sent.
		synchronized (this) {
			if (_pauseRequested || _released) {
				throw new IOException("Download stopped: " + _url);
			}
			_call = call;
		}
		// Blocks until the response headers arrive; a cancel from pause or release makes it throw
		// an IOException.
		return call.execute();
	}

	private void reportProgress(long done, long total) {
		IDpsDownloadTaskResponse callback = _callback;
		if (callback != null) {
			callback.onTaskProgress(this, done, total);
		}
	}

	/**
	 * Checks the md5, if one is given, and moves the temp file to the destination.
	 */
	private void verifyAndMove() throws IOException {
		if (_md5 != null && !_md5.isEmpty()) {
			String actual = md5Of(_tempFile);
			// The expected value is lowercased to match the lowercase hex from md5Of; on a
			// mismatch the temp file is deleted, so any later run of this task downloads from
			// zero.
			if (!_md5.toLowerCase(Locale.US).equals(actual)) {
				_tempFile.delete();
				throw new IOException("md5 mismatch for " + _url + ": expected " + _md5 + ", got " + actual);
			}
		}

		File parent = _destFile.getParentFile();
		if (parent != null && !parent.exists() && !parent.mkdirs() && !parent.exists()) {
			throw new IOException("Unable to create folder " + parent);
		}
		// An existing destination is replaced.
		if (_destFile.exists()) {
			_destFile.delete();
		}
		if (!_tempFile.renameTo(_destFile)) {
			// The folders may be on different volumes.
			copy(_tempFile, _destFile);
			_tempFile.delete();
		}
	}

	private static String md5Of(File file) throws IOException {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int read;
			while ((read = in.read(buffer)) != -1) {
				digest.update(buffer, 0, read);
			}
		} finally {
			in.close();
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : digest.digest()) {
			// b & 0xff makes each byte non-negative, so every byte becomes exactly two hex digits
			// and the 16-byte digest gives 32 characters.
			hex.append(String.format(Locale.US, "%02x", b & 0xff));
		}
		return hex.toString();
	}

	private static void copy(File from, File to) throws IOException {
		InputStream in = new FileInputStream(from);
		try {
			OutputStream out = new FileOutputStream(to);
			try {
				byte[] buffer = new byte[BUFFER_SIZE];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	@Override
	public String toString() {
		return "[DpsDownloadTask " + _url + " -> " + _destFile + " " + getStatus() + "]";
	}
}
