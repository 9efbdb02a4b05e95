package com.gt.gtint.free.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.gt.gtint.free.articlemodel.Asset;
import com.gt.gtint.free.articlemodel.Dimension;
import com.gt.gtint.free.articlemodel.Overlay;
import com.gt.gtint.free.content.MemoryManager;
import com.gt.gtint.free.content.delegates.IContentLifecycle;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.utils.BitmapUtils;
import com.gt.gtint.free.utils.FileUtils;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Responsible for all bitmap creation.
 * <p>
 * This class attempts to fulfill two major objectives: <ul> <li>If possible, use a bitmap from the {@link
 * BitmapPool}.</li> <li>Always down-sample large bitmaps to prevent OOM if not drawn on GPU.</li> </ul>
 */
@Singleton
public class BitmapFactory {

    private final FileUtils _fileUtils;
    private final BitmapUtils _bitmapUtils;
    private final BitmapPool _bitmapPool;
    private final MemoryManager _memoryManager;

    /**
     * This is computed once at class load from the display size, so it stays fixed for the life of
     * the process.
     */
    public static final int MAX_BITMAP_SIZE = getMaxBitmapSize();

    @Inject
    public BitmapFactory(FileUtils fileUtils, BitmapUtils bitmapUtils, BitmapPool bitmapPool, MemoryManager memoryManager) {
        _fileUtils = fileUtils;
        _bitmapUtils = bitmapUtils;
        _bitmapPool = bitmapPool;
        _memoryManager = memoryManager;
    }

    /**
     * Decodes the asset while reusing options.inBitmap only when it has exactly the asset's size
     * and no sampling is applied. Otherwise the old bitmap is recycled and the sample size is
     * recomputed. The decoded bitmap, or null on OOM, is returned in options.inBitmap.
     */
    public android.graphics.BitmapFactory.Options decodeAssetWithoutBitmapPool(Overlay overlay, IContentLifecycle.LifecycleState lifecycleState, Asset asset, android.graphics.BitmapFactory.Options options) {

        if (options == null) {
            options = new android.graphics.BitmapFactory.Options();
            options.inMutable = true;
            options.inSampleSize = getMinimumInSampleSize(asset.size);
        }
        else if (options.inBitmap != null) {
            // Reuse is only valid for a full-size decode into a bitmap of identical dimensions.
            if (options.inSampleSize != 1 || asset.size.width != options.inBitmap.getWidth() || asset.size.height != options.inBitmap.getHeight()) {
                options.inBitmap.recycle();
                options.inBitmap = null;
                options.inSampleSize = getMinimumInSampleSize(asset.size);
            }
        }

        Bitmap decodedBitmap = null;
        try {
            final String filePath = asset.uri.getPath();
            decodedBitmap = BitmapFactoryInstrumentation.decodeFile(filePath, options);
        } catch (OutOfMemoryError e) {
            // An out-of-memory error is handled by notifying the memory manager, and the result
            // becomes null rather than throwing.
            _memoryManager.onOutOfMemory(overlay, lifecycleState);
        }

        options.inBitmap = decodedBitmap;
        return options;
    }

    /**
     * Decode the given file without put bitmap pool and scale to the required width and height.
     *
     * @param file
     *        Image file to decode and scale
     * @param requiredWidth
     *        Desired width of the bitmap
     * @param requiredHeight
     *        Desired height of the bitmap
     *
     * @return decoded bitmap
     */
    public Bitmap decodeFileWithoutBitmapPool(File file, int requiredWidth, int requiredHeight) {
        // Decode with inJustDecodeBounds=true to check dimensions.
        final String filePath = file.getAbsolutePath();

        Dimension dimensions = getDimensions(filePath);

        // Integer ratios can be 0 when the file is smaller than requested. A zero required size
        // throws ArithmeticException.
        int widthRatio = dimensions.width / requiredWidth;
        int heightRatio = dimensions.height / requiredHeight;

        int minSampleSize = getMinimumInSampleSize(dimensions);

        // The sample size is never below the minimum needed to avoid OOM. For a 4000x3000 file at
        // 1000x1000 with a max size of 2048, the ratio is 4 and the minimum is 2, so the result is
        // 4.
        int inSampleSize = Math.max(minSampleSize, Math.max(widthRatio, heightRatio));

        Bitmap decodedBitmap = null;

        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inMutable = true;
        options.inSampleSize = inSampleSize;
        try {
            decodedBitmap = BitmapFactoryInstrumentation.decodeFile(filePath, options);
            if (decodedBitmap == null) {
                return null;
            }
            int width = decodedBitmap.getWidth();
            int height = decodedBitmap.getHeight();
            float fWidthRatio = (float) requiredWidth / width;
            float fHeightRatio = (float) requiredHeight / height;

            Bitmap finalBitmap = null;
            // Scales to fit inside the requested box while keeping the aspect ratio, based on the
            // smaller of the two ratios.
            if (fWidthRatio > fHeightRatio) {
                finalBitmap = createScaledBitmap(decodedBitmap, (int) (width * fHeightRatio), requiredHeight);
            } else {
                finalBitmap = createScaledBitmap(decodedBitmap, requiredWidth, (int) (height * fWidthRatio));
            }
            // When no scaling was needed, createScaledBitmap returns the same instance, which must
            // not be recycled.
            if (finalBitmap != decodedBitmap) {
                decodedBitmap.recycle();
            }
            decodedBitmap = finalBitmap;
        } catch (OutOfMemoryError e) {
            _memoryManager.onOutOfMemory(filePath, null);
            decodedBitmap = null;
        }

        return decodedBitmap;
    }

    public Bitmap createScaledBitmap(Bitmap srcBitmap, int requestedWidth, int requestedHeight) {
        int srcBitmapWidth = srcBitmap.getWidth();
        int srcBitmapHeight = srcBitmap.getHeight();

        DpsLog.d(DpsLogCategory.PINNING, "createScaledBitmap requestedWidth=%d, requestedHeight=%d, srcWidth=%d, srcHeight=%d", requestedWidth, requestedHeight, srcBitmapWidth,
                srcBitmapHeight);
        Bitmap destinationBitmap;

        // A new ARGB_8888 bitmap is drawn only when the size differs, and otherwise the source
        // itself is returned.
        if (requestedWidth != srcBitmapWidth || requestedHeight != srcBitmapHeight) {
            destinationBitmap = Bitmap.createBitmap(requestedWidth, requestedHeight, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas();
            Paint paint = new Paint();
            paint.setFilterBitmap(true);

            canvas.setBitmap(destinationBitmap);

            canvas.drawBitmap(srcBitmap, null, new Rect(0, 0, requestedWidth, requestedHeight), paint);
        } else {
            destinationBitmap = srcBitmap;
        }
        return destinationBitmap;
    }

    /**
     * Decodes a file.
     *
     * @param path
     *        Full path to the file to be decoded.
     *
     * @return A {@link RefCountedBitmap}.
     */
    public RefCountedBitmap decodeFile(String path) {

        // Decodes from the pool when no down-sampling is needed. Sampled decodes are allocated
        // fresh and then ref-counted.
        path = _fileUtils.normalizeUnicodeInFilePath(path);
        Dimension dimensions = getDimensions(path);

        int inSampleSize = getMinimumInSampleSize(dimensions);
        dimensions = getScaledDimensions(dimensions, inSampleSize);

        RefCountedBitmap outBitmap;
        // Pooled bitmaps are only reused at full size, since a sampled decode's dimensions would
        // not match a pooled bitmap.
        if (inSampleSize == 1) {
            outBitmap = _bitmapPool.getBitmap(dimensions, Bitmap.Config.ARGB_8888, false);
            if (outBitmap != null) {

                android.graphics.BitmapFactory.Options options = _bitmapUtils.createOptionsToRecycle(outBitmap.getBitmap(), inSampleSize);
                Bitmap decodedBitmap = BitmapFactoryInstrumentation.decodeFile(path, options);
                // The decoder may allocate a new bitmap instead of reusing inBitmap. In that case
                // the pooled bitmap is released and the result is treated as a failure.
                if (decodedBitmap == null || decodedBitmap != outBitmap.getBitmap()) {
                    outBitmap.release();
                    outBitmap = null;
                } else {
                    outBitmap.setOptions(options);
                }
            }
        } else {
            android.graphics.BitmapFactory.Options options = _bitmapUtils.createOptionsToRecycle(null, inSampleSize);
            Bitmap decodedBitmap = BitmapFactoryInstrumentation.decodeFile(path, options);
            outBitmap = _bitmapPool.refCountBitmap(decodedBitmap, options);
        }

        if (outBitmap == null) {
            DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.decodeFile failed.");
        }
        return outBitmap;
    }

    /**
     * Calculate necessary down sampling to avoid OOM decoding large bitmaps.
     */
    public int getMinimumInSampleSize(Dimension dimensions) {
        int minimumInSampleSize = 1;

        // The longer side, divided by the max size and rounded up, then goes to the next power of
        // two. A 5000x3000 image with a max of 2048 gives ceil(2.44)=3, which rounds to 4.
        if (dimensions.width > MAX_BITMAP_SIZE || dimensions.height > MAX_BITMAP_SIZE) {
            // Determine which dimension is the longer side.
            double longerSide = dimensions.width > dimensions.height ? Math.ceil(dimensions.width / (double) MAX_BITMAP_SIZE) :
                    Math.ceil(dimensions.height / (double) MAX_BITMAP_SIZE);

            int inSample = (int) longerSide;

            // Round inSample up to the nearest power of 2 because inSampleSize only supports powers of 2.
            // Let's round it up to the power of 2 largest than the original inSample number.
            double logBase = Math.log(2);

            double logOfInSample = Math.log(inSample);

            // Compute the inSample as the ceiling power of 2 of the original inSample
            inSample = (int) Math.ceil(logOfInSample / logBase);
            inSample = (int) Math.pow(2, inSample);

            minimumInSampleSize = inSample;
        }

        return minimumInSampleSize;
    }

    public Dimension getScaledDimensions(Dimension inputDimensions, int inSampleSize) {
        // Integer division means odd sizes lose a pixel, so 4001/2 gives 2000.
        if (inSampleSize < 1) {
            throw new IllegalArgumentException("inSample size must be greater than 0");
        }

        if (inSampleSize != 1) {
            int width = inputDimensions.width / inSampleSize;
            int height = inputDimensions.height / inSampleSize;
            return new Dimension(width, height);
        }

        return inputDimensions;
    }

    public RefCountedPdfBitmap copyAndCreateRefCountedPdfBitmap(Bitmap bm) {
        RefCountedPdfBitmap outBitmap;

        if (bm != null) {
            // The pool is drained first when it cannot hold a copy of this size.
            if (!_bitmapPool.canCreateBitmap(bm.getWidth(), bm.getHeight(), bm.getConfig())) {
                _bitmapPool.drain();
            }

            // The copy is pooled so the caller keeps ownership of bm. A null input gives null.
            Bitmap bmpCopy = bm.copy(bm.getConfig(), bm.isMutable());

            android.graphics.BitmapFactory.Options options = _bitmapUtils.createOptionsToRecycle(bmpCopy, 1);

            outBitmap = _bitmapPool.refCountPdfBitmap(bmpCopy, options);
        } else {
            outBitmap = null;
        }

        return outBitmap;
    }

    /**
     * Must be called to release static resources.
     */
    public void releaseResources() {
        _bitmapPool.releaseResources();
    }

    /**
     * A bounds-only decode returns no pixels. On an unreadable file the outWidth and outHeight
     * values are -1.
     */
    private Dimension getDimensions(String path) {
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactoryInstrumentation.decodeFile(path, options);
        return new Dimension(options.outWidth, options.outHeight);
    }

    /**
     * Get the maximum bitmap size which can be supported given the device resolution.
     *
     * @return The maximum width/hieght of a bitmap for this device.
     */
    private static int getMaxBitmapSize() {

        // Uses the system resources since this runs in a static initializer.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // The result is 2048 for screens up to 2048 px, and 4096 for anything larger, including
        // screens above 4096.
        int maxScreenDimensionInPixels = Math.max(metrics.widthPixels, metrics.heightPixels);

        int maxBitmapSize;

        // As a simplification in our calculation and scaling considerations, we're requiring that the
        // Bitmaps be no larger than 2k or 4k.
        if (maxScreenDimensionInPixels <= 2048) {
            // 2048
            maxBitmapSize = 2048;
        } else if (maxScreenDimensionInPixels > 2048 && maxScreenDimensionInPixels <= 4096) {
            // 4096
            maxBitmapSize = 4096;
        } else {
            // Unsupported resolution
            DpsLog.e(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.getMaxBitmapSize NOT SUPPORTED(%d)", maxScreenDimensionInPixels);
            maxBitmapSize = 4096;
        }

        DpsLog.v(DpsLogCategory.BITMAP_POOLING, "BitmapFactory.getMaxBitmapSize = %d", maxBitmapSize);
        return maxBitmapSize;
    }
}
