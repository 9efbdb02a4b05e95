package com.gt.gtint.free.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.gt.gtint.free.InAppBrowserActivity;
import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.ContentElement;
import com.gt.gtint.free.model.DynamicBanner;
import com.gt.gtint.free.model.DynamicContent;
import com.gt.gtint.free.model.SharedResource;

import java.io.File;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

/** Convenience methods for handling URIs in disparate apis. */
public final class UriUtils
{
    /** The ExternalIntentHandler used to open URIs outside of the app. */
    @Inject
    static ExternalIntentHandler _externalIntentHandler;

    /** The SharedResourceUtils used to convert the content URI to a file URI. */
    @Inject
    static SharedResourceUtils _sharedResourceUtils;

    @Inject
    public UriUtils() {}

    /**
     * Converts the specified string to an Android URI.
     * 
     * @param uriString the string to convert
     * 
     * @return a new Android URI object 
     */
    public static Uri stringToAndroidUri(String uriString)
    {
        return Uri.parse(uriString);
    }

    /**
     * Takes a {@link android.net.Uri Uri} and a kid {@link java.lang.String String} URI and creates a resolved
     * {@link android.net.Uri Uri}.
     * 
     * @param rootUri rootUri
     * @param kidUri the child URI to resolve against the root
     * 
     * @return {@link android.net.Uri Uri} resolved Uri
     */
    public static Uri resolveUri(Uri rootUri, String kidUri)
    {
        // A kid with its own scheme is returned unchanged; only relative kids are resolved against
        // the root.
        Uri newUri = stringToAndroidUri(kidUri);
        if (!newUri.isAbsolute())
        {
            Uri.Builder builder = rootUri.buildUpon();
            builder.appendEncodedPath(newUri.getEncodedPath());

            String fragment = newUri.getEncodedFragment();
            // A root with no scheme makes getScheme() return null, so this line throws for a
            // relative root.
            boolean isRootLocalFile = rootUri.getScheme().equalsIgnoreCase("file");

            // A local reference to a PDF page (with a numeric fragment) is built with the builder, as
            // Uri.withAppendedPath() would treat the fragment as part of the path.
            if (isRootLocalFile && (fragment == null || !kidUri.matches("^.*.[pP][dD][fF]#[0-9]+$")))
            {
                // The whole kid string, fragment and query included, becomes the appended segment.
                newUri = Uri.withAppendedPath(rootUri, kidUri);
            }
            else
            {
                if (fragment != null)
                {
                    builder.encodedFragment(fragment);
                }
                String query = newUri.getEncodedQuery();
                if (query != null)
                {
                    builder.encodedQuery(query);
                }
                // The path was already appended at the top of this block, so only fragment and
                // query are added here.
                newUri = builder.build();
            }
        }
        return newUri;
    }

    /** Gets a File object from a URI. If the URI is not absolute or does not have the "file" protocol, an exception is thrown.
     * 
     * @param uri the URI to convert to a file object.
     * @return the File object represented by the URI. */
    public static File fileFromUri(Uri uri)
    {
        if (uri == null)
        {
            throw new NullPointerException("URI must not be null.");
        }
        // A relative URI or one with another scheme is rejected before getPath() is used.
        if (uri.isRelative() || !isFileUri(uri))
        {
            throw new IllegalArgumentException("The URI must be an absolute file URI.");
        }
        return new File(uri.getPath());
    }

    /** Tests to see if the given URI has a file: scheme.
     * 
     * @param uri the URI to test.
     * @return true if the uri has the file scheme, false otherwise. */
    public static boolean isFileUri(Uri uri)
    {
        return "file".equalsIgnoreCase(uri.getScheme());
    }

    /** Tests to see if the given URI has the http: or https: scheme. Note that this does not verify that the host can
     * be resolved (an IOException will be thrown if you attempt to access the endpoints and the host could not be
     * found)
     * 
     * @param uri
     *            the URI to test.
     * @return true if the URI has the http scheme. */
    public static boolean isHttpUri(Uri uri)
    {
        return "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
    }

    /** Tests to see if the given URI can resolve. This returns true only if:<br>
     * * The URI has the file scheme and points to a file that exists.<br>
     * * The URI has the http scheme and: the network is online.<br>
     * * The URI has neither the file nor the http scheme.
     * 
     * Note that if this returns true it still may not resolve, because the file was deleted from disk, the network 
     * went down, or the host isn't reachable, so callers still must handle errors when fetching resources.
     * 
     * @param uri the URI to test.
     * @param networkUtils NetworkUtils instance used to detect if there is network connectivity.
     * @return true if the URI is resolvable, false otherwise. */
    public static boolean isResolvableUri(Uri uri, NetworkUtils networkUtils)
    {
        // A file URI counts only if the file exists; http and https need the network; any other
        // scheme counts as resolvable without a check.
        return (isFileUri(uri) && fileFromUri(uri).exists()) || (!isFileUri(uri) && (!isHttpUri(uri) || networkUtils.isOnline()));
    }

    /** Takes the path parts of the URI and combine them together so that they are separated by a single slash. The
     * combined path is returned, potentially including leading and trailing slashes.
     * 
     * @param part1
     *            the first part of the URI
     * @param part2
     *            the second part of the URI
     * @return the two parts combined together, separated by a single slash. */
    public static String combinePathParts(String part1, String part2)
    {
        String combinedPath = null;
        // Exactly one side carries the slash, so plain concatenation leaves one; for example "a/"
        // and "b" give "a/b".
        if ((part1.endsWith("/") && !part2.startsWith("/")) || (!part1.endsWith("/") && part2.startsWith("/")))
        {
            combinedPath = part1 + part2;
        }
        else if (part1.endsWith("/") && part2.startsWith("/"))
        {
            // Both sides carry a slash, so one is dropped; "a/" and "/b" give "a/b". Only one
            // leading slash of part2 is removed.
            combinedPath = part1 + part2.substring(1);
        }
        else
        {
            // Neither side carries a slash; "a" and "b" give "a/b". Two empty parts give "/".
            combinedPath = part1 + "/" + part2;
        }

        return combinedPath;
    }

    /** Determines the MIME type of a {@link android.net.Uri Uri} file. 
     * 
     * @param uri the URI to inspect
     * @return the MIME type string of the file 
     */
    public static String getMimeType(Uri uri)
    {
        String type = null;
        // The extension is taken from the full URI string, so a URI with no recognised extension
        // leaves the type null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());

        if (extension != null)
        {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }

        return type;
    }

    /** Opens the URI, either in the in-app browser for HTML content or through an external intent otherwise. */
    public static void handleUri(ContentElement contentBeingViewed, Map<String, SharedResource> sharedResourceMap, Uri uri, boolean openHTMLInTheApp)
    {
        String mimeType = UriUtils.getMimeType(uri);
        // An unknown MIME type is treated as HTML and opened in the app when openHTMLInTheApp is
        // set.
        if (openHTMLInTheApp && (mimeType == null || (mimeType.toLowerCase(Locale.ENGLISH).contains("html"))))
        {
            // With no current activity nothing is opened; the failure is only logged.
            Activity currentActivity = MainApplication.getCurrentActivity();

            if (currentActivity != null)
            {
                Intent intent = new Intent(currentActivity, InAppBrowserActivity.class);
                intent.putExtra("url", uri.toString());

                if (contentBeingViewed instanceof Article)
                {
                    intent.putExtra("articleId", contentBeingViewed.getId());
                }
                else if (contentBeingViewed instanceof DynamicBanner)
                {
                    intent.putExtra("dynamicBannerId", contentBeingViewed.getId());
                }

                // A null or empty map adds no sharedResourceIds extra.
                if (sharedResourceMap != null && !sharedResourceMap.isEmpty())
                {
                    SharedResource[] sharedResources = new SharedResource[sharedResourceMap.size()];
                    sharedResourceMap.values().toArray(sharedResources);

                    // Pass the IDs of the shared resources rather than the resources themselves.
                    String[] sharedResourceIds = new String[sharedResources.length];
                    for (int i = 0; i < sharedResourceIds.length; ++i)
                    {
                        sharedResourceIds[i] = sharedResources[i].getId();
                    }

                    intent.putExtra("sharedResourceIds", sharedResourceIds);
                }
                // An InAppBrowserActivity already in the task is brought to the front rather than
                // stacked again.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                currentActivity.startActivity(intent);
            }
            else
            {
                DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot open HTTP uri because the currentActivity is null");
            }
        }
        else
        {
            Uri newUri = uri;

            // Only DynamicContent has its shared-resource URI converted before it is handed to the
            // external handler.
            if (contentBeingViewed instanceof DynamicContent)
            {
                newUri = _sharedResourceUtils.convertSharedResourceUri((DynamicContent) contentBeingViewed, sharedResourceMap, newUri);
            }

            // Relies on the static field having been set by static injection; before that it is
            // null.
            _externalIntentHandler.handleUri(newUri);
        }
    }
}
