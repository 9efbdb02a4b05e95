/*
 * Builds the text, links and Android share intents used to share a content element, and records
 * which app the user shared to. The URL helper appends view and channel parameters to the
 * element's sharing URL. The per-app text helpers build on that URL, and getShareIntent uses them
 * to give each installed share target its own intent inside a chooser. sendAnalytics turns the
 * component the user picked into a channel name and reports it through ArticleEvents. DeviceUtils
 * supplies the application label for the email footer.
 */
package com.gt.gtint.free.socialshare;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;

import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.R;
import com.gt.gtint.free.analytics.ArticleEvents;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.ContentElement;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SocialShareService {

    @Inject
    DeviceUtils _deviceUtils;

    @Inject
    ArticleEvents _articleEvents;

    @Inject
    public SocialShareService() {
    }

    public String getCompleteSocialShareUrl(ContentElement contentElement,
                                            CollectionElement collectionElement,
                                            String shareMethod) {
        String completeSocialShareUrl = contentElement.getSocialSharingUrl();

        // A missing sharing URL becomes "", so callers always get a string and the title-plus-URL
        // texts end with a trailing space.
        if (completeSocialShareUrl == null) {
            completeSocialShareUrl = "";
        }

        // Add view reference and channel
        if (completeSocialShareUrl.contains("adobe.com/ssp")) {
            // collectionElement and its collection must be non-null whenever the URL matches,
            // because both are dereferenced here.
            String collectionQueryParam = collectionElement.getCollection().getLatestVersionHref();

            // Sideloaded collections never get a viewRef, even when they have a latest-version
            // href.
            if (collectionElement.getCollection().isSideloaded()) {
                collectionQueryParam = null;
            }

            if (collectionQueryParam != null) {
                completeSocialShareUrl += "&viewRef=" + collectionQueryParam;
            }

            if (shareMethod != null && !shareMethod.isEmpty()) {
                completeSocialShareUrl += "&channel=" + shareMethod;
            }
        }

        return completeSocialShareUrl;
    }

    public String getGenericText(ContentElement contentElement,
                                 CollectionElement collectionElement,
                                 String shareMethod) {

        return contentElement.getTitle() + " " +
                getCompleteSocialShareUrl(contentElement, collectionElement, shareMethod);
    }

    /**
     * Facebook gets only the URL, with no title, tagged with the "Facebook" channel.
     */
    public String getFacebookText(ContentElement contentElement,
                                  CollectionElement collectionElement) {
        return getCompleteSocialShareUrl(contentElement, collectionElement, "Facebook");
    }

    /**
     * Titles of 116 characters or fewer are kept. For longer titles, a non-empty short title of
     * 116 or fewer is used as is, a longer short title is cut to 115 characters plus an ellipsis,
     * and an empty short title makes the full title get cut the same way. Example: a 130-character
     * title with an empty short title becomes 115 characters plus the ellipsis, 116 in all.
     * getShortTitle must not return null when the title is long.
     */
    public String getTwitterText(ContentElement contentElement,
                                 CollectionElement collectionElement) {
        String articleTitle = contentElement.getTitle();
        String articleShortTitle = contentElement.getShortTitle();
        if (articleTitle.length() > 116) {
            if (articleShortTitle.isEmpty()) {
                articleTitle = articleTitle.substring(0, 115) + "\u2026";
            } else if (articleShortTitle.length() > 116) {
                articleTitle = articleShortTitle.substring(0, 115) + "\u2026";
            } else {
                articleTitle = articleShortTitle;
            }
        }
        return articleTitle + " " +
                getCompleteSocialShareUrl(contentElement, collectionElement, "Twitter");
    }

    public String getEmailSubject(ContentElement contentElement) {
        return contentElement.getTitle();
    }

    /**
     * Never returns null. The order of preference is the Article body text, then the abstract,
     * then the short abstract, then "".
     */
    public String getArticleText(ContentElement contentElement) {
        String articleText = null;

        if (contentElement instanceof Article) {
            Article article = (Article) contentElement;
            articleText = article.getArticleText();
        }

        if (articleText == null) {
            if (contentElement.getAbstract() != null) {
                articleText = contentElement.getAbstract();
            }
            else if (contentElement.getShortAbstract() != null) {
                articleText = contentElement.getShortAbstract();
            }
            else {
                articleText = "";
            }
        }

        return articleText;
    }

    /**
     * Returns "unknown" and tracks nothing if either argument or either component name is null.
     * Otherwise it tracks exactly once. Known packages map to fixed channel names, for example
     * com.twitter.android gives "Twitter", and unrecognised packages use the package name itself.
     */
    public String sendAnalytics(ComponentName componentName, CollectionElement collectionElement) {
        String channel = "unknown";
        if (componentName != null && collectionElement != null) {
            String packageN = componentName.getPackageName();
            String className = componentName.getClassName();

            if (packageN != null && className != null) {
                if (packageN.equals("com.facebook.katana")) {
                    channel = "Facebook";
                }
                else if (packageN.equals("com.twitter.android")) {
                    channel = "Twitter";
                }
                else if (packageN.equals("com.pinterest")) {
                    channel = "Pinterest";
                }
                else if (packageN.equals("com.google.android.apps.plus")) {
                    channel = "GooglePlus";
                }
                else if (packageN.equals("com.google.android.gm")) {
                    channel = "Mail";
                }
                else if (packageN.equals("com.google.android.apps.docs")) {
                    // Send text to clipboard gets diverted
                    if (className.equals("com.google.android.apps.docs.drive.clipboard.SendTextToClipboardActivity")) {
                        channel = "CopyToPasteboard";
                    }
                    else if (className.equals("com.google.android.apps.docs.shareitem.UploadSharedItemActivity")) {
                        channel = "GoogleDrive";
                    }
                }
                else if (packageN.equals("com.tencent.mm")) {
                    channel = "WeChat";
                }
                else if (packageN.equals("com.sina.weibo")) {
                    channel = "Weibo";
                }
                else if (packageN.equals("com.tencent.WBlog")) {
                    channel = "TencentWeibo";
                }
                else {
                    channel = packageN;
                 }

                _articleEvents.trackSocialShare(collectionElement, channel);
                return channel;
            }
        }

        return channel;
    }

    /**
     * The HTML has a leading break, the bold title, the article text, a link labelled from
     * read_more pointing to the "Mail" channel URL, a "--" separator, and the shared_via string
     * formatted with the app label. Html.fromHtml turns this into styled text for the email body.
     */
    public Spanned getEmailText(ContentElement contentElement,
                                CollectionElement collectionElement,
                                Resources resources) {

        String articleTitle = "<p><b>" + contentElement.getTitle() + "</b></p>";
        String articleText = "<p>" + getArticleText(contentElement) + "</p>";
        String readMore = "<p><a href=" +
                getCompleteSocialShareUrl(contentElement, collectionElement, "Mail") +
                ">" + resources.getString(R.string.read_more) + "</a></p>";
        String shareVia = "<p>" + String.format(resources.getString(R.string.shared_via), _deviceUtils.getApplicationLabel()) + "</p>";

        return Html.fromHtml("<br>" + articleTitle + articleText + readMore + "<p>--</p>" + shareVia);
    }

    /**
     * Returns the plain ACTION_SEND intent when no activity can handle it. Otherwise it returns a
     * chooser whose main target is the last intent in the list and whose other targets are passed
     * as initial intents.
     */
    public Intent getShareIntent(Context context,
                                  CollectionElement collectionElement,
                                  String socialShareReceiverId) {

        PackageManager pm = context.getPackageManager();
        Resources resources = context.getResources();
        ContentElement contentElement = collectionElement.getContentElement();

        // Broadcast callback used to report the chosen share target
        Intent callbackIntent = new Intent("social.analytics." + socialShareReceiverId);
        // Limiting the callback broadcast to this app's own package means only this app receives
        // the chosen-target report.
        callbackIntent.setPackage(MainApplication.getAppContext().getPackageName());
        // Request code 0 and flags 0; a second call with the same receiver id matches the same
        // broadcast intent and so gets the same PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, callbackIntent, 0);
        IntentSender sender = pendingIntent.getIntentSender();

        // Get the generic share intent
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        // Get list of apps that can respond to the intent
        List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);
        List<Intent> intentList = new ArrayList<>();

        if (!resInfo.isEmpty()) {
            for (ResolveInfo ri : resInfo) {
                Boolean prepend = false;

                // Get the target specific share intent
                Intent targetedShareIntent = new Intent(Intent.ACTION_SEND);
                targetedShareIntent.setType("text/plain");
                // Every target first gets the generic text with its activity class name as the
                // channel. The known packages below replace that extra.
                targetedShareIntent.putExtra(Intent.EXTRA_TEXT, getGenericText(contentElement, collectionElement, ri.activityInfo.name));
                targetedShareIntent.setPackage(ri.activityInfo.packageName);
                targetedShareIntent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);

                // Add specific text for various apps
                if (targetedShareIntent.getPackage().equals("com.facebook.katana")) {
                    targetedShareIntent.putExtra(Intent.EXTRA_TEXT, getFacebookText(contentElement, collectionElement));
                    prepend = true;
                }
                else if (targetedShareIntent.getPackage().equals("com.twitter.android")) {
                    targetedShareIntent.putExtra(Intent.EXTRA_TEXT, getTwitterText(contentElement, collectionElement));

                    // Label the direct message target separately
                    if (ri.activityInfo.name.contains("DMActivity")) {
                        // The wrapped LabeledIntent keeps the Twitter text already set and shows
                        // "Direct Message" with the resolved icon in the chooser.
                        targetedShareIntent = new LabeledIntent(targetedShareIntent, ri.activityInfo.packageName, "Direct Message", ri.icon);
                    }

                    prepend = true;
                }
                else if (targetedShareIntent.getPackage().equals("com.pinterest")) {
                    targetedShareIntent.putExtra(Intent.EXTRA_TEXT, getGenericText(contentElement, collectionElement, "Pinterest"));
                    prepend = true;
                }
                else if (targetedShareIntent.getPackage().equals("com.google.android.apps.plus")) {
                    targetedShareIntent.putExtra(Intent.EXTRA_TEXT, getGenericText(contentElement, collectionElement, "GooglePlus"));
                    prepend = true;
                }
                else if (targetedShareIntent.getPackage().equals("com.google.android.gm")) {
                    // Need to change the base share intent
                    shareIntent.setType("text/html");

                    targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, getEmailSubject(contentElement));
                    // The extra holds the Spanned HTML from getEmailText rather than plain text.
                    targetedShareIntent.putExtra(Intent.EXTRA_TEXT, getEmailText(contentElement, collectionElement, resources));
                    prepend = true;
                }
                // Google Drive
                else if (targetedShareIntent.getPackage().equals("com.google.android.apps.docs")) {
                    // Send text to clipboard gets diverted
                    if (ri.activityInfo.name.equals("com.google.android.apps.docs.drive.clipboard.SendTextToClipboardActivity")) {
                        targetedShareIntent.putExtra(Intent.EXTRA_TEXT,
                                getCompleteSocialShareUrl(contentElement, collectionElement, "CopyToPasteboard"));
                        prepend = true;
                    }
                }

                // Add the intent to the list
                if (prepend) {
                    intentList.add(0, targetedShareIntent);
                }
                else {
                    intentList.add(targetedShareIntent);
                }
            }

            // Create the chooser intent and options
            if (Build.VERSION.SDK_INT >= 22) {
                shareIntent = Intent.createChooser(intentList.remove(intentList.size() - 1), resources.getString(R.string.chooser_title), sender);
            } else {
                shareIntent = Intent.createChooser(intentList.remove(intentList.size() - 1), resources.getString(R.string.chooser_title));
                _articleEvents.trackSocialShare(collectionElement, "unknown");
            }

            // What is left of the list, with the chooser's own target already removed, is stored
            // as a Parcelable array.
            shareIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
        }

        return shareIntent;
    }
}
