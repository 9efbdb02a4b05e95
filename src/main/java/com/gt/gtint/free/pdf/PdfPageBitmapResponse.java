/*
 * Carries a page render result: status, page number, ref-counted bitmap and crop box, each unset
 * by default.
 */
package com.gt.gtint.free.pdf;

import android.graphics.Rect;

import com.gt.gtint.free.image.RefCountedPdfBitmap;

public class PdfPageBitmapResponse {
    public int status = -1;
    public int pageNum = -1;
    public RefCountedPdfBitmap refPdfBitmap = null;
    public Rect cropBox = null;
}
