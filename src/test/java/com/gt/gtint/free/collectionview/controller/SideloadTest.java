/*
 * Copies the free-html article's files from the stub data folder into a cache subfolder, launches
 * CollectionActivity with that folder in the sideload-dirs extra, and checks that the WebView
 * loads the folder's index.html. The source path is resolved against the test run's working
 * directory.
 */
package com.gt.gtint.free.collectionview.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.Start;
import com.gt.gtint.free.collectionview.CollectionActivity;
import com.gt.gtint.free.collectionview.CollectionActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SideloadTest {

	/** J23: a sideloaded article folder opens. */
	@Test
	public void sideloadedArticleFolderOpens() throws Exception {
		StubServer.start();
		File folder = new File(MainApplication.getAppContext().getCacheDir(), "sideloaded-article");
		// mkdirs' result is ignored: a folder left over from an earlier run is reused, and its
		// files are overwritten by REPLACE_EXISTING.
		folder.mkdirs();
		File source = new File("stubs/data/edge/publication/sample-publication/article/free-html");
		// listFiles returns null if the source folder is absent, so the loop then throws; only its
		// top-level files are copied, and a subfolder would arrive empty.
		for (File file : source.listFiles()) {
			Files.copy(file.toPath(), new File(folder, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// An ArrayList is used so the extra is Serializable.
		ArrayList<String> dirs = new ArrayList<String>();
		dirs.add(folder.getAbsolutePath());
		Intent intent = new Intent(MainApplication.getAppContext(), CollectionActivity.class)
				.putExtra(CollectionViewUtils.EXTRA_SIDELOAD_DIRS, dirs);
		Activity activity = Robolectric.buildActivity(CollectionActivity.class, intent).setup().get();
		Start.settle(activity);
		final WebView webView = CollectionActivityTest.views(activity.getWindow().getDecorView(), WebView.class).get(0);
		assertEquals(new File(folder, "index.html").toURI().toString().replace("file:/", "file:///"), shadowOf(webView).getLastLoadedUrl());
	}
}
