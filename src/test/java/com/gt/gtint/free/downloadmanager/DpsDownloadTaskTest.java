/*
 * Runs a real download from the local stub server through DpsDownloadManager and checks both
 * outcomes of the md5 check. The download helper builds a task that writes to a temp file and then
 * to a destination, starts it, and blocks on a one-slot queue that onTaskDone fills. The status it
 * returns is then checked against the file's bytes or against what is left on disk.
 */
package com.gt.gtint.free.downloadmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.utils.HttpUtils;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.math.BigInteger;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DpsDownloadTaskTest {

	@Test
	public void downloadsAFileAndRejectsAWrongMd5() throws Exception {
		StubServer.start();
		byte[] expected = Files.readAllBytes(new File("stubs/data/site/privacy.html").toPath());
		// Hex md5 of the expected bytes, padded to 32 digits. Signum 1 makes BigInteger read the
		// digest as positive, and %032x keeps the leading zeros that a plain toString(16) would
		// drop.
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(expected)));
		File dir = MainApplication.getAppContext().getCacheDir();
		File dest = new File(dir, "dest/privacy.html");

		assertEquals(DpsDownloadTaskStatus.SUCCEEDED, download(new File(dir, "tmp/ok"), dest, md5));
		assertArrayEquals(expected, Files.readAllBytes(dest.toPath()));

		File wrongDest = new File(dir, "dest/wrong.html");
		File wrongTemp = new File(dir, "tmp/wrong");
		// A digest that differs from the file's must fail the task and leave behind neither the
		// temp file nor the destination file.
		assertEquals(DpsDownloadTaskStatus.FAILED, download(wrongTemp, wrongDest, "0123456789abcdef0123456789abcdef"));
		assertFalse(wrongDest.exists());
		assertFalse(wrongTemp.exists());
	}

	private static DpsDownloadTaskStatus download(File temp, File dest, String md5) throws Exception {
		// Capacity 1 is enough because onTaskDone adds one status per task. ArrayBlockingQueue.add
		// throws IllegalStateException if the queue is already full.
		final BlockingQueue<DpsDownloadTaskStatus> done = new ArrayBlockingQueue<>(1);
		DpsDownloadManager manager = new DpsDownloadManager(new HttpUtils(null),
				MainApplication.getApplication().getApplicationGraph().get(BackgroundExecutor.class));
		DpsDownloadTask task = manager.createDownload(new URL(StubServer.BASE_URL + "/privacy.html"), temp, dest, md5, null, new IDpsDownloadTaskResponse() {
					@Override
					public void onTaskStarted(DpsDownloadTask source) {
					}

					@Override
					public void onTaskProgress(DpsDownloadTask source, long bytesCompleted, long bytesTotal) {
					}

					@Override
					public void onTaskDone(DpsDownloadTask source, DpsDownloadTaskStatus status, Throwable throwable) {
						done.add(status);
					}
				});
		task.start();
		// Waits up to 15 seconds for the callback. On a timeout, poll returns null.
		DpsDownloadTaskStatus status = done.poll(15, TimeUnit.SECONDS);
		// Identity check: the status given to onTaskDone must be the same value the task reports
		// afterwards.
		assertTrue(status == task.getStatus());
		return status;
	}
}
