/*
 * Gathers the helpers for pinning notifications: explicit intents that drive
 * PinNotificationService, a nav-to link intent, and the swipeable per-collection notifications for
 * finished or failed downloads. Those swipeable notifications use the hash of the collection's
 * entity id as their id, which lets dismissSwipeableDownloadNotification cancel them when the
 * ongoing notification takes over. Their large icon comes only from thumbnails already in the
 * Glide disk cache. isRecoverableException sorts download errors by error code and HTTP status.
 */
package com.gt.gtint.free.collectionview.pinning;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.signature.EmptySignature;
import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.R;
import com.gt.gtint.free.ViewerExceptionCode;
import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.glide.DpsDiskLruCacheWrapper;
import com.gt.gtint.free.glide.DpsOriginalKey;
import com.gt.gtint.free.image.BitmapFactory;
import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.operation.exceptions.DistributionException;
import com.gt.gtint.free.utils.UiUtils;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Helper methods for sending intents for pinning to the PinNotificationService
 */
@Singleton
public class PinUtils {

    private final SettingsService _settingsService;
    private final BitmapFactory _bitmapFactory;

    @Inject
    public PinUtils(SettingsService settingsService, BitmapFactory bitmapFactory) {
        _settingsService = settingsService;
        _bitmapFactory = bitmapFactory;
    }

    //=====================================================================================================================

    /**
     * Send an intent with the given action to the given service
     */
    public void sendServiceAction(String action, String packageName, String canonicalClassName)
    {
        DpsLog.d(DpsLogCategory.PINNING, "Sending intent with action %s", action);
        // setClassName makes the intent explicit, and the application context lets callers start
        // the service without a Context of their own.
        Intent pinIntent = new Intent(action);
        pinIntent.setClassName(packageName, canonicalClassName);
        MainApplication.getAppContext().startService(pinIntent);
    }

    public NotificationCompat.Builder createNotificationBuilder(Context applicationContext)
    {
        return new NotificationCompat.Builder(applicationContext);
    }

    public NotificationManager getNotificationManager(Context context)
    {
        return (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    //=====================================================================================================================

    public Intent getNavToIntent(Collection collection)
    {
        return new Intent("dps.action.NAVTO", Uri.parse("navto://collection/" + collection.getName() + "?openTo=browsePage"));
    }

    //=====================================================================================================================

    private void showDownloadNotification(Collection collection, String notificationText, int smallIconResId)
    {
        Context context = MainApplication.getAppContext();

        // Each call builds a fresh builder, unlike the single builder that PinNotificationService
        // reuses.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        notificationBuilder.setCategory(NotificationCompat.CATEGORY_PROGRESS);
        notificationBuilder.setSmallIcon(smallIconResId);

        setNotificationLargeIcon(notificationBuilder, collection);

        notificationBuilder.setContentTitle((collection.getTitle() == null) ? "" : collection.getTitle());
        notificationBuilder.setContentText(notificationText);

        // Set tap to nav to feature
        Intent navIntent = getNavToIntent(collection);
        navIntent.setClassName(PinNotificationService.PACKAGE_NAME, PinNotificationService.CANONICAL_CLASS_NAME);
        // FLAG_ONE_SHOT lets the pending intent fire once; together with auto cancel, a tap both
        // navigates and removes the notification.
        notificationBuilder.setContentIntent(PendingIntent.getService(context, 0, navIntent, PendingIntent.FLAG_ONE_SHOT));

        notificationBuilder.setAutoCancel(true);

        // dismissSwipeableDownloadNotification cancels this same id; each collection keeps at most
        // one such notification, and a newer one replaces the older.
        int notificationId = collection.getEntityId().hashCode();
        getNotificationManager(context).notify(notificationId, notificationBuilder.build());
    }

    public void showDownloadCompletedNotification(Collection collection)
    {
        String notificationText = MainApplication.getResourceString(R.string.pin_notification_download_complete);
        showDownloadNotification(collection, notificationText, android.R.drawable.stat_sys_download_done);
    }

    public void showDownloadFailedNoInternetNotification(Collection collection)
    {
        String notificationText = MainApplication.getResourceString(R.string.pin_notification_no_internet);
        showDownloadNotification(collection, notificationText, android.R.drawable.stat_sys_warning);
    }

    public void showDownloadFailedContentNotFoundNotification(Collection collection)
    {
        String notificationText = MainApplication.getResourceString(R.string.pin_notification_content_not_found);
        showDownloadNotification(collection, notificationText, android.R.drawable.stat_sys_warning);
    }

    public void dismissSwipeableDownloadNotification(Collection collection)
    {
        NotificationManager notificationManager = getNotificationManager(MainApplication.getAppContext());
        notificationManager.cancel(collection.getEntityId().hashCode());
    }

    private void setNotificationLargeIcon(NotificationCompat.Builder notificationBuilder, Collection collection)
    {
        // Attempt to get the large icon from glide's disk cache (in the case where the collection thumbnail has already been downloaded).
        // Decode the bitmap at 64dp.
        float dpValue = 64.0F;
        // 64dp converted to pixels for this display, used for both sides of the decoded square
        // icon.
        int width = UiUtils.dpToPx(MainApplication.getAppContext().getResources().getDisplayMetrics(), dpValue);
        int height = width;

        File cachedceNowPlayingThumbnail = null;
        // Tries the href of each size in order and stops at the first one whose delivery URL has a
        // cached file.
        for (String href : collection.getDynamicThumbnailHref().getHrefsForAllSizes())
        {
            String url;
            try
            {
                url = _settingsService.createDeliveryUrl(collection.getId(), href);
            }
            catch (IOException e)
            {
                DpsLog.e(DpsLogCategory.PINNING, e, "Failed to create url for notification icon for collection \"%s\"", collection.getName());
                // A failed URL only skips this href; the remaining sizes are still tried.
                continue;
            }

            GlideUrl glideUrl = new GlideUrl(url);
            // Builds the cache key Glide would use for the original data of this URL, with an
            // empty signature, to look it up directly in the disk cache.
            DpsOriginalKey originalKey = new DpsOriginalKey(glideUrl.getCacheKey(), EmptySignature.obtain());
            // When the cache wrapper is null, no href can match and the loop runs through every
            // size.
            cachedceNowPlayingThumbnail = (DpsDiskLruCacheWrapper.get() != null) ? DpsDiskLruCacheWrapper.get().get(originalKey) : null;
            if (cachedceNowPlayingThumbnail != null)
            {
                DpsLog.d(DpsLogCategory.PINNING, "Found glide cached thumbnail for href %s", href);
                break;
            }
        }

        if (cachedceNowPlayingThumbnail != null)
        {
            // Decoding can return null; the notification is then posted without a large icon.
            Bitmap largeIcon = _bitmapFactory.decodeFileWithoutBitmapPool(cachedceNowPlayingThumbnail, width, height);
            if (largeIcon != null)
            {
                DpsLog.d(DpsLogCategory.PINNING, "Setting large icon to notification - width=%d, height=%d, collection=%s",
                        largeIcon.getWidth(), largeIcon.getHeight(), collection.getName());

                notificationBuilder.setLargeIcon(largeIcon);
            }
            else
            {
                DpsLog.d(DpsLogCategory.PINNING, "Failed to decode bitmap for file %s", cachedceNowPlayingThumbnail);
            }
        }
        else
        {
            DpsLog.d(DpsLogCategory.PINNING, "Glide did not have a cached thumbnail to display for the download notification for collection \"%s\"", collection.getName());
        }
    }

    public boolean isRecoverableException(DistributionException de)
    {
        // Recoverable means no network, too little space, or a bad response with a server status
        // of 500 or more; a 503 counts, a 404 does not.
        return de.getErrorCode() == ViewerExceptionCode.NETWORK_UNAVAILABLE ||
               de.getErrorCode() == ViewerExceptionCode.NOT_ENOUGH_SPACE_TO_DOWNLOAD ||
               (de.getErrorCode() == ViewerExceptionCode.BAD_RESPONSE && de.getResponseCode() >= 500);
    }

    //=====================================================================================================================
}
