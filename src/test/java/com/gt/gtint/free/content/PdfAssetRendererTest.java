package com.gt.gtint.free.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.Uninterruptibles;
import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.Start;
import com.gt.gtint.free.articlemodel.Dimension;
import com.gt.gtint.free.articlemodel.PdfAsset;
import com.gt.gtint.free.content.delegates.IContentLifecycle;
import com.gt.gtint.free.image.BitmapPool;
import com.gt.gtint.free.image.RefCountedBitmap;
import com.gt.gtint.free.utils.concurrent.PrioritizedTaskScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/**
 * A PDF article's page renders through the renderer factory, PdfManager and the PDF library into a
 * bitmap of the page at the render scale (blank: the host has no PDF renderer); a file that is not
 * a PDF renders nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfAssetRendererTest {

	private Bitmap render(File file) {
		RendererFactory factory = MainApplication.getApplication().getApplicationGraph().get(RendererFactory.class);
		AbstractRenderer renderer = factory.rendererForAsset(new PdfAsset(Uri.fromFile(file), file.getName(), new Dimension(612, 792), 0));
		renderer.setRenderScale(0.5f, null);
		com.gt.gtint.free.image.RefCountedBitmap result = renderer.render();
		return result == null ? null : result.getBitmap();
	}

	@Test
	public void pageRendersAtTheRenderScale() {
		Bitmap page = render(new File("stubs/data/edge/publication/sample-publication/article/pdf-article/page1.pdf"));
		assertEquals(306, page.getWidth());
		assertEquals(396, page.getHeight());
		assertEquals(Color.WHITE, page.getPixel(10, 10));
	}

	@Test
	public void fileThatIsNotAPdfRendersNothing() throws Exception {
		File notPdf = File.createTempFile("page", ".pdf");
		Files.write(notPdf.toPath(), "<html></html>".getBytes("UTF-8"));
		assertNull(render(notPdf));
	}

	/** A render cancelled while it runs reaches nobody, so its bitmap goes back to the pool. */
	@Test
	public void renderCancelledWhileRunningGivesItsBitmapBack() throws Exception {
		BitmapPool pool = new BitmapPool();
		// Immutable, so the pool recycles it when its last reference goes.
		Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);
		CountDownLatch running = new CountDownLatch(1);
		CountDownLatch cancelled = new CountDownLatch(1);
		AbstractRenderer renderer = new AbstractRenderer(new PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>>(Executors.newSingleThreadExecutor(), 1)) {
			@Override
			public RefCountedBitmap render() {
				running.countDown();
				Uninterruptibles.awaitUninterruptibly(cancelled);
				return pool.refCountBitmap(bitmap, null);
			}
		};
		renderer.renderAsync(new LoadPriority(LoadPriority.ContentType.TILE_FOREGROUND, IContentLifecycle.LifecycleState.IN_VIEW, 0));
		running.await();
		renderer.cancel();
		cancelled.countDown();
		assertTrue(Start.runUntil(bitmap::isRecycled));
	}
}
