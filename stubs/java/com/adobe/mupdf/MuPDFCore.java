// Stand-in for the maker's MuPDF binding com.adobe.mupdf.MuPDFCore (a PDF document and its page renderer), on android.graphics.pdf.PdfRenderer;
// where the platform has no PDF renderer (e.g. a JVM host), the page count and the page links are read from plain
// (uncompressed) files and pages render blank.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One open PDF file: its page count, the links of a page, and drawing a part of a page at a given
 * scale into a bitmap. PdfRenderer keeps one page open at a time, so the calls are serialised.
 */
public class MuPDFCore {
	private final ParcelFileDescriptor _fileDescriptor;
	private PdfRenderer _renderer;
	/**
	 * Where there is no platform renderer, the file's objects (number to body) and its page objects' numbers in file
	 * order, read once at open for the page count and the page links; else null.
	 */
	private Map<String, String> _plainObjects;
	private List<String> _plainPages;

	/** Opens the file; throws if it is missing or not a readable PDF. The context is not needed. */
	public MuPDFCore(Context context, String filename) throws Exception {
		_fileDescriptor = ParcelFileDescriptor.open(new File(filename), ParcelFileDescriptor.MODE_READ_ONLY);
		try {
			_renderer = new PdfRenderer(_fileDescriptor);
		} catch (IOException | SecurityException e) {
			// Not a PDF, or a protected one.
			_fileDescriptor.close();
			throw e;
		} catch (RuntimeException | LinkageError e) {
			// No working platform PDF renderer on this host: read the page objects from the file itself.
			closeQuietly();
			_plainObjects = new HashMap<String, String>();
			_plainPages = new ArrayList<String>();
			readPlainObjects(readPdfText(new File(filename)), _plainObjects, _plainPages);
		}
	}

	private void closeQuietly() {
		try {
			_fileDescriptor.close();
		} catch (IOException | RuntimeException ignored) {
		}
	}

	/** A PDF file's bytes as ISO-8859-1 text; throws if it is not a PDF. */
	private static String readPdfText(File file) throws IOException {
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
		if (!text.startsWith("%PDF-")) {
			throw new IOException("Not a PDF file: " + file);
		}
		return text;
	}

	/** Puts a plain PDF file's objects (number to body) in objects and its page objects' numbers, in file order, in pages. */
	private static void readPlainObjects(String text, Map<String, String> objects, List<String> pages) {
		for (Matcher m = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b(.*?)\\bendobj", Pattern.DOTALL).matcher(text); m.find(); ) {
			objects.put(m.group(1), m.group(2));
			if (Pattern.compile("/Type\\s*/Page(?![a-zA-Z])").matcher(m.group(2)).find()) {
				pages.add(m.group(1));
			}
		}
	}

	/**
	 * Adds the /Link annotations of page (0-based) of a plain PDF file, from its objects and page objects:
	 * a /Dest or /GoTo action's /D to a page object of the file, or a /URI action.
	 * The /Rect is turned from PDF space (bottom left origin) to the page's top left origin.
	 */
	private static void readPlainLinks(Map<String, String> objects, List<String> pages, int page, ArrayList<LinkInfo> links) {
		String pageObject = page >= 0 && page < pages.size() ? objects.get(pages.get(page)) : "";
		float[] box = mediaBox(objects, pageObject);
		Matcher annots = Pattern.compile("/Annots\\s*\\[([^\\]]*)\\]").matcher(pageObject);
		if (box == null || !annots.find()) {
			return;
		}
		for (Matcher ref = Pattern.compile("(\\d+)\\s+\\d+\\s+R").matcher(annots.group(1)); ref.find(); ) {
			String annot = objects.get(ref.group(1));
			float[] r = annot != null && Pattern.compile("/Subtype\\s*/Link(?![a-zA-Z])").matcher(annot).find() ? numbers(annot, "/Rect") : null;
			if (r == null) {
				continue;
			}
			float left = Math.min(r[0], r[2]) - box[0], right = Math.max(r[0], r[2]) - box[0];
			float top = box[3] - Math.max(r[1], r[3]), bottom = box[3] - Math.min(r[1], r[3]);
			Matcher dest = Pattern.compile("/(?:Dest|D)\\s*\\[\\s*(\\d+)\\s+\\d+\\s+R").matcher(annot);
			Matcher uri = Pattern.compile("/URI\\s*\\(((?:[^\\\\)]|\\\\.)*)\\)").matcher(annot);
			if (dest.find() && pages.contains(dest.group(1))) {
				links.add(new LinkInfoInternal(left, top, right, bottom, pages.indexOf(dest.group(1))));
			} else if (uri.find()) {
				links.add(new LinkInfoExternal(left, top, right, bottom, uri.group(1).replaceAll("\\\\(.)", "$1")));
			}
		}
	}

	/** A page's /MediaBox, or the one it inherits from its /Parent; null if none. */
	private static float[] mediaBox(Map<String, String> objects, String object) {
		float[] box = numbers(object, "/MediaBox");
		Matcher parent = Pattern.compile("/Parent\\s+(\\d+)\\s+\\d+\\s+R").matcher(object);
		return box == null && parent.find() && objects.containsKey(parent.group(1)) ? mediaBox(objects, objects.get(parent.group(1))) : box;
	}

	/** The four numbers of the array after key in an object ([x1 y1 x2 y2]), or null. */
	private static float[] numbers(String object, String key) {
		String n = "\\s*([-+]?[\\d.]+)";
		Matcher m = Pattern.compile(key + "\\s*\\[" + n + n + n + n + "\\s*\\]").matcher(object);
		return m.find() ? new float[] {Float.parseFloat(m.group(1)), Float.parseFloat(m.group(2)),
				Float.parseFloat(m.group(3)), Float.parseFloat(m.group(4))} : null;
	}

	public synchronized int countPages() {
		return _renderer != null ? _renderer.getPageCount() : (_plainPages != null ? _plainPages.size() : 0);
	}

	/**
	 * The links of a page (0-based), in page units from the page's top left: URL links and links
	 * to pages of this document. Read from the file where there is no platform renderer; empty
	 * where the platform renderer cannot read links.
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
		} else if (_plainPages != null) {
			readPlainLinks(_plainObjects, _plainPages, page, links);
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
