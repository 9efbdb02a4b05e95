/*
 * Checks that a PDF page rendered through the app's RendererFactory comes out at half its declared
 * size, and that a file that is not a PDF yields no bitmap.
 */
package com.gt.gtint.free.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.articlemodel.Dimension;
import com.gt.gtint.free.articlemodel.PdfAsset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/**
 * A PDF article's page renders through the renderer factory, PdfManager and the PDF library into a
 * bitmap of the page at the render scale (blank: the host has no PDF renderer); a file that is not
 * a PDF renders nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfAssetRendererTest {

	private Bitmap render(File file) {
		RendererFactory factory = MainApplication.getApplication().getApplicationGraph().get(RendererFactory.class);
		// The declared page size of 612 x 792 at the 0.5 scale set below gives the 306 x 396
		// bitmap asserted in the test.
		AbstractRenderer renderer = factory.rendererForAsset(new PdfAsset(Uri.fromFile(file), file.getName(), new Dimension(612, 792), 0));
		renderer.setRenderScale(0.5f, null);
		com.gt.gtint.free.image.RefCountedBitmap result = renderer.render();
		// A null result means nothing was rendered, and it is passed on as a null bitmap so the
		// tests can assert on it.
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
		// The HTML goes under a .pdf name, so only the file's content, not its extension, makes it
		// unreadable as a PDF.
		Files.write(notPdf.toPath(), "<html></html>".getBytes("UTF-8"));
		assertNull(render(notPdf));
	}
}
