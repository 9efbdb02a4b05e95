// Stand-in for the maker's MuPDF binding com.adobe.mupdf.MuPDFCore (a PDF document and its page renderer), on android.graphics.pdf.PdfRenderer;
// where the platform has no PDF renderer (e.g. a JVM host), the page count is read from the file and pages render blank.
package com.adobe.mupdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.graphics.pdf.content.PdfPageGotoLinkContent;
import android.graphics.pdf.content.PdfPageLinkContent;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.ext.SdkExtensions;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One open PDF file: its page count, the links of a page, and drawing a part of a page at a given
 * scale into a bitmap. PdfRenderer keeps one page open at a time, so the calls are serialised.
 */
public class MuPDFCore {
	private final ParcelFileDescriptor _fileDescriptor;
	private PdfRenderer _renderer;
	/** Page count read from the file when there is no platform renderer, else -1. */
	private int _plainPageCount = -1;

	/** Opens the file; throws if it is missing or not a readable PDF. The context is not needed. */
	public MuPDFCore(Context context, String filename) throws Exception {
		_fileDescriptor = ParcelFileDescriptor.open(new File(filename), ParcelFileDescriptor.MODE_READ_ONLY);
		try {
			_renderer = new PdfRenderer(_fileDescriptor);
		} catch (IOException | RuntimeException e) {
			_fileDescriptor.close();
			throw e;
		} catch (LinkageError e) {
			_fileDescriptor.close();
			// No native PDF renderer on this host: read the page objects from the file itself.
			_plainPageCount = countPageObjects(new File(filename));
		}
	}

	/** The number of page objects in a PDF file; throws if it is not a PDF. */
	private static int countPageObjects(File file) throws IOException {
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
		if (!text.startsWith("%PDF-")) {
			throw new IOException("Not a PDF file: " + file);
		}
		int count = 0;
		for (Matcher m = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])").matcher(text); m.find(); ) {
			count++;
		}
		return count;
	}

	public synchronized int countPages() {
		return _renderer != null ? _renderer.getPageCount() : Math.max(_plainPageCount, 0);
	}

	/**
	 * The links of a page (0-based), in page units: URL links and links to pages of this
	 * document. Empty where the platform cannot read links.
	 */
	public synchronized LinkInfo[] getPageLinks(int page) {
		ArrayList<LinkInfo> links = new ArrayList<LinkInfo>();
		if (_renderer != null && canReadLinks()) {
			PdfRenderer.Page pdfPage = _renderer.openPage(page);
			try {
				for (PdfPageLinkContent link : pdfPage.getLinkContents()) {
					String url = link.getUri() == null ? null : link.getUri().toString();
					for (RectF r : link.getBounds()) {
						links.add(new LinkInfoExternal(r.left, r.top, r.right, r.bottom, url));
					}
				}
				for (PdfPageGotoLinkContent link : pdfPage.getGotoLinks()) {
					int target = link.getDestination().getPageNumber();
					for (RectF r : link.getBounds()) {
						links.add(new LinkInfoInternal(r.left, r.top, r.right, r.bottom, target));
					}
				}
			} finally {
				pdfPage.close();
			}
		}
		return links.toArray(new LinkInfo[links.size()]);
	}

	/**
	 * Draws the part of page (0-based) at patchX, patchY, patchW x patchH of the page scaled to
	 * pageW x pageH into bm, on white, or on transparent for an overlay.
	 */
	public synchronized void drawPage(Bitmap bm, int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH, boolean isOverlay) {
		if (_renderer == null) {
			bm.eraseColor(isOverlay ? Color.TRANSPARENT : Color.WHITE);
			return;
		}
		PdfRenderer.Page pdfPage = _renderer.openPage(page);
		try {
			bm.eraseColor(isOverlay ? Color.TRANSPARENT : Color.WHITE);
			Matrix matrix = new Matrix();
			matrix.setScale((float) pageW / pdfPage.getWidth(), (float) pageH / pdfPage.getHeight());
			matrix.postTranslate(-patchX, -patchY);
			Rect clip = new Rect(0, 0, Math.min(patchW, bm.getWidth()), Math.min(patchH, bm.getHeight()));
			pdfPage.render(bm, clip, matrix, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
		} finally {
			pdfPage.close();
		}
	}

	public synchronized void onDestroy() {
		if (_renderer != null) {
			_renderer.close();
			_renderer = null;
			try {
				_fileDescriptor.close();
			} catch (IOException ignored) {
			}
		}
	}

	/** Page links can be read from Android 15 (SDK extension 13) on. */
	private static boolean canReadLinks() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
				&& SdkExtensions.getExtensionVersion(Build.VERSION_CODES.S) >= 13;
	}
}
