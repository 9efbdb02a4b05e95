/*
 * Shows a PDF asset, or a sub-page region of it, as an AssetView and makes its hyperlinks
 * tappable. On the first posted bitmap it copies the asset's links that overlap the sub-page
 * region and shifts them into region-relative coordinates. After that fetch, and on every scaling
 * change, those rects are multiplied by the current scaling factor into scaledRect. One gesture
 * listener serves both the gesture and double-tap callbacks, and on a confirmed single tap it
 * follows each scaled link under the touch point. When the EnablePdfHyperlinkOutliner preference
 * is on, the scaled link rects are drawn onto each bitmap before it is posted.
 */
package com.gt.gtint.free.content;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.adobe.mupdf.LinkInfo;
import com.adobe.mupdf.LinkInfoExternal;
import com.adobe.mupdf.LinkInfoInternal;
import com.adobe.mupdf.LinkInfoRemote;
import com.gt.gtint.free.articlemodel.PdfAsset;
import com.gt.gtint.free.collectionview.CollectionContext;
import com.gt.gtint.free.collectionview.gesture.HasOnDoubleTapListener;
import com.gt.gtint.free.collectionview.gesture.HasOnGestureListener;
import com.gt.gtint.free.collectionview.gesture.OnGestureListener;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.image.RefCountedBitmap;
import com.gt.gtint.free.image.RefCountedPdfBitmap;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.utils.PreferencesService;

import java.util.ArrayList;

import javax.inject.Inject;

public class PdfAssetView extends AssetView implements HasOnDoubleTapListener, HasOnGestureListener {
    private final PdfAsset _pdfAsset;
    /**
     * Sub-page boundaries as floats, taken from the renderer and used to clip and offset the
     * asset's link rects.
     */
    private final RectF _subPageRegion;
    /**
     * Guards the one-time link fetch in postBitmap; it is read and cleared only inside that
     * synchronized method.
     */
    private boolean _firstPostBitmap = true;
    /**
     * Null until the first bitmap is posted; after that it holds copies of the asset's links, so
     * scaledRect writes never touch the PdfAsset's own LinkInfo objects.
     */
    private ArrayList<LinkInfo> _hyperLinksInSubPageRegion = null;
    private final boolean _hyperlinkOutlinerEnabled;
    private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returns true for every down event, claiming the gesture so the tap callbacks can
            // follow.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            boolean consumed = false;
            if (_hyperLinksInSubPageRegion != null && !_hyperLinksInSubPageRegion.isEmpty()){
                //check if we have any hyperlinks to follow
                int[] location = new int[2];
                getLocationOnScreen(location);

                PointF scaledPoint = new PointF();
                // Raw screen coordinates minus the view's screen origin give the touch point in
                // view coordinates, the same space as scaledRect. Example: a view at (40, 100) and
                // a raw touch at (140, 300) give (100, 200).
                scaledPoint.set(e.getRawX() - location[0], e.getRawY() - location[1]);

                // There is no break after a match, so a tap inside several overlapping links fires
                // each of them.
                for ( int i = 0; i < _hyperLinksInSubPageRegion.size(); i++){
                    // call the appropriate callback for every link containing the touch point

                    LinkInfo link = _hyperLinksInSubPageRegion.get(i);
                    RectF rect = link.scaledRect;
                    // scaledRect stays null until updateHyperLinks has processed this link.
                    if (rect == null) {
                        continue;
                    }

                    if (rect.contains(scaledPoint.x, scaledPoint.y)) {
                        if(link instanceof LinkInfoExternal){
                            DpsLog.v(DpsLogCategory.PDF_HYPER_LINK, "ExternalHyperlink: %s is tapped.", ((LinkInfoExternal) link).url);
                            Uri hrefUri = Uri.parse(((LinkInfoExternal) link).url);
                            _context.getNavigationController().handleUri(null, hrefUri, true);
                            consumed = true;
                        } else if (link instanceof LinkInfoInternal){
                            DpsLog.v(DpsLogCategory.PDF_HYPER_LINK, "InternalHyperlink: %d is tapped.", ((LinkInfoInternal) link).pageNumber);
                            String url = "navto://relative/current#" + Integer.toString(((LinkInfoInternal) link).pageNumber);
                            Uri navToUri = Uri.parse(url);
                            _context.getNavigationController().handleNavToUri(navToUri);
                            consumed = true;
                        }else if (link instanceof LinkInfoRemote){
                            // Remote links are only logged and leave consumed unchanged.
                            DpsLog.v(DpsLogCategory.PDF_HYPER_LINK, "RemoteHyperlink: %s %d is tapped.", ((LinkInfoRemote) link).fileSpec, ((LinkInfoRemote) link).pageNumber);
                        } else{
                            DpsLog.e(DpsLogCategory.PDF_HYPER_LINK, "Unknown Hyperlink is tapped: %s", link.toString());
                        }
                    }
                }
            }
            // True only when at least one external or internal link contained the point; false
            // when no links are loaded.
            return consumed;
        }
    };

    @Inject PreferencesService _preferencesService;

    public PdfAssetView(CollectionContext context, PdfAsset pdfAsset, PdfAssetRenderer pdfAssetRenderer, LoadPriority.ContentType contentType, float anchorScalingFactor, float scalingFactorAdjuster, SignalFactory signalFactory) {
        super(context, pdfAsset, pdfAssetRenderer, contentType, anchorScalingFactor, scalingFactorAdjuster, signalFactory);

        _pdfAsset = pdfAsset;
        // The boundaries of the region we could be rendering as a sub page.
        Rect destSubPageRegion = pdfAssetRenderer.getSubPageRegion();
        _subPageRegion = new RectF(destSubPageRegion);
        // The flag is read once and defaults to false, so outlining stays fixed for this view's
        // lifetime.
        _hyperlinkOutlinerEnabled = _preferencesService.getBoolean("EnablePdfHyperlinkOutliner", false);
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }

    @Override
    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
        return _gestureListener;
    }

    @Override
    public void setScalingFactor(float anchorScalingFactor, float currentScalingFactor, Rect viewportBounds, boolean isFinalUpdate) {
        super.setScalingFactor(anchorScalingFactor, currentScalingFactor, viewportBounds, isFinalUpdate);
        // Link rects are rescaled after the superclass update, using the _scalingFactor it holds
        // at that point.
        updateHyperLinks();
    }

    @Override
    protected synchronized void postBitmap(RefCountedBitmap bitmap) {
        // Because the method is synchronized, the check and clear run as one step, and the fetch
        // happens once even if bitmaps arrive from several threads.
        if (_firstPostBitmap){
            _firstPostBitmap = false;
            // fetch the hyperlinks only on the first bitmap
            fetchAndUpdateHyperLinks();
        }
        // The cast assumes every bitmap posted here is a RefCountedPdfBitmap; any other
        // RefCountedBitmap throws ClassCastException.
        RefCountedPdfBitmap pdfBitmap = (RefCountedPdfBitmap)bitmap;
        if(_hyperlinkOutlinerEnabled){
            // Outlines are drawn into the bitmap itself before the superclass receives it, so the
            // posted pixels include them.
            outlinePdfHyperlink(pdfBitmap);
        }
        super.postBitmap(pdfBitmap);
    }

    /**
     * Checks the hyperlinks from the complete bitmap and collect the ones that intersect with the subPageRegion.
     * Offsets them by the origin of the subPageRegion.
     */
    private void fetchAndUpdateHyperLinks() {
        // When the asset has no link array, the list stays null and all link handling is skipped.
        if(_pdfAsset != null && _pdfAsset.hyperLinks != null){
            _hyperLinksInSubPageRegion = new ArrayList<LinkInfo>();
            LinkInfo [] links = _pdfAsset.hyperLinks;
            for ( int ii=0; ii<links.length; ii++) {
                LinkInfo link = links[ii];
                RectF linkRect = new RectF(link.rect);

                // Only worry about links in the displayed sub-page region.
                if (linkRect.intersect(_subPageRegion)) {
                    linkRect.offset(-_subPageRegion.left, -_subPageRegion.top);
                    _hyperLinksInSubPageRegion.add(copyLinkInfoWithNewRect(link, linkRect));
                }
            }
            // Applies the current scale at once, because no later setScalingFactor call is
            // guaranteed.
            updateHyperLinks();
        }
    }

    /**
     * Adjust the rects of the hyperlinks to the current scalingFactor
     */
    private void updateHyperLinks() {
        if (_hyperLinksInSubPageRegion != null && !_hyperLinksInSubPageRegion.isEmpty()){
            // adjust the hyperlinks according to scalingFactor;
            for ( int ii =0; ii < _hyperLinksInSubPageRegion.size();ii++){
                LinkInfo link = _hyperLinksInSubPageRegion.get(ii);
                RectF origRect = link.rect;
                // Example: with _scalingFactor 2, rect (0,50,50,100) becomes (0,100,100,200). The
                // unscaled rect stays in rect, so repeated rescaling never compounds.
                RectF adjustedRect = new RectF(origRect.left * _scalingFactor,
                        origRect.top * _scalingFactor,
                        origRect.right * _scalingFactor,
                        origRect.bottom * _scalingFactor);
                // write to scaledRect
                link.scaledRect = adjustedRect;
            }
        }
    }

    /**
     * Outline the pdf hyperlink to the bitmap passed in.
     */
    private void outlinePdfHyperlink(RefCountedPdfBitmap pdfBitmap) {
        if (_hyperLinksInSubPageRegion != null && !_hyperLinksInSubPageRegion.isEmpty() && pdfBitmap != null){
            Bitmap bitmap = pdfBitmap.getBitmap();
            // Drawing through a Canvas built on the bitmap needs the bitmap to be mutable.
            Canvas canvas = new Canvas(bitmap);
            for( int ii = 0; ii < _hyperLinksInSubPageRegion.size(); ii++){
                LinkInfo link = _hyperLinksInSubPageRegion.get(ii);
                RectF boundRect = link.scaledRect;
                if(boundRect != null) {
                    // Each link gets an outline only, an opaque blue stroke 2 pixels wide, with no
                    // fill.
                    Paint myPaint = new Paint();
                    myPaint.setColor(0xff0000ff);
                    myPaint.setStrokeWidth(2);
                    myPaint.setStyle(Paint.Style.STROKE);
                    canvas.drawRect(boundRect.left, boundRect.top, boundRect.right, boundRect.bottom, myPaint);
                }
            }
        }
    }

    /**
     * Builds a new LinkInfo of the same subclass, carrying the given rect and the original's
     * target fields; for any other subclass it logs an error and returns null.
     */
    private LinkInfo copyLinkInfoWithNewRect(LinkInfo link, RectF newRect){
        LinkInfo newLink = null;
        if (link instanceof LinkInfoExternal){
            newLink = new LinkInfoExternal(newRect.left, newRect.top, newRect.right, newRect.bottom, ((LinkInfoExternal)link).url);
        } else if (link instanceof LinkInfoInternal){
            newLink = new LinkInfoInternal(newRect.left, newRect.top, newRect.right, newRect.bottom, ((LinkInfoInternal) link).pageNumber);
        } else if (link instanceof LinkInfoRemote){
            newLink = new LinkInfoRemote(newRect.left, newRect.top, newRect.right, newRect.bottom, ((LinkInfoRemote) link).fileSpec, ((LinkInfoRemote) link).pageNumber, ((LinkInfoRemote) link).newWindow);
        } else{
            DpsLog.e(DpsLogCategory.PDF_HYPER_LINK, "Invalid LinkInfo");
        }
        return newLink;
    }
}
