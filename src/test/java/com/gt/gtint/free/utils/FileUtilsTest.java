/*
 * Checks that FileUtils copies into another article's folder only the wanted resources whose md5
 * is in the source map and whose file the destination lacks. It also checks that recursiveDelete
 * clears a tree except what its filter keeps. The copy runs twice, the second time with nothing
 * left to copy, and the deletes then run on the trees the copy left.
 */
package com.gt.gtint.free.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.factory.EntityFactory;
import com.gt.gtint.free.model.vo.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import dagger.ObjectGraph;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

	@Test
	public void copiesOnlyMissingResourcesOfTheSameMd5AndDeletesAllButTheExcluded() throws Exception {
		ObjectGraph graph = MainApplication.getApplication().getApplicationGraph();
		FileUtils fileUtils = new FileUtils(MainApplication.getAppContext());
		Article source = graph.get(EntityFactory.class).getOrCreateArticle("copy-source");
		Article destination = graph.get(EntityFactory.class).getOrCreateArticle("copy-destination");
		write(new File(source.getRoot(), "img/a.png"), "aaa");
		write(new File(source.getRoot(), "b.css"), "bb");
		// An existing b.css with other text checks that a file already present is not overwritten,
		// even though its md5 is wanted.
		write(new File(destination.getRoot(), "b.css"), "new");
		HashMap<String, Resource> sourceByMd5 = new HashMap<>();
		// Keyed by md5; the last argument matches the bytes written above, 3 for "aaa" and 2 for
		// "bb".
		sourceByMd5.put("md5a", new Resource("/img/a.png", "md5a", 3));
		sourceByMd5.put("md5b", new Resource("/b.css", "md5b", 2));
		// The wanted paths carry a /x prefix that the destination files lack, and md5c has no
		// source entry.
		List<Resource> wanted = Arrays.asList(new Resource("/x/img/a.png", "md5a", 3),
				new Resource("/x/b.css", "md5b", 2), new Resource("/x/c.js", "md5c", 1));

		assertTrue(fileUtils.copyMatchingResourcesBetweenPurgeables(source, sourceByMd5, 1, destination, wanted, 3));
		assertEquals("aaa", read(new File(destination.getRoot(), "img/a.png")));
		assertEquals("new", read(new File(destination.getRoot(), "b.css")));
		assertFalse(new File(destination.getRoot(), "c.js").exists());
		// False now: a.png is in place and c.js has no source, so nothing is copied.
		assertFalse(fileUtils.copyMatchingResourcesBetweenPurgeables(source, sourceByMd5, 1, destination, wanted, 3));

		// The filter keeps b.css, so img and the a.png copied into it must go.
		assertEquals(3, fileUtils.recursiveDelete(destination.getRoot(), file -> file.getName().equals("b.css")));
		assertFalse(new File(destination.getRoot(), "img").exists());
		assertTrue(new File(destination.getRoot(), "b.css").exists());
		// A null filter keeps nothing, so the source root itself is removed too.
		assertEquals(5, fileUtils.recursiveDelete(source.getRoot(), null));
		assertFalse(source.getRoot().exists());
	}

	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
