/*
 * Works out, from the Intent that started or was delivered to an activity, where a collection view
 * should begin and which navto deep link it should follow. getNavToFromIntent takes the link
 * either from the data of a dps.action.NAVTO intent or from a push payload tagged by
 * DpsGcmListenerService. getLoadAtFromIntent checks the extras in a fixed order and returns the
 * first match as a LoadAt, with top-level content as the fallback. Both methods keep no state of
 * their own.
 */
package com.gt.gtint.free.collectionview.controller;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.gt.gtint.free.push.DpsGcmListenerService;

import com.gt.gtint.free.model.vo.ArticleDescriptor;

import java.io.Serializable;
import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads where a collection view should start, and any deep link, from the intent that started or
 * was delivered to CollectionActivity.
 */
@Singleton
public class CollectionViewUtils {

    /** Extra holding a Serializable LoadAt. */
    public static final String EXTRA_LOAD_AT = "load_at";
    /** Extra naming the live-preview server (proofing). */
    public static final String EXTRA_PHONEGAP_SERVER = "phonegapServer";
    /** Extra listing local article folders to sideload. */
    public static final String EXTRA_SIDELOAD_DIRS = "sideloadDirs";
    /** Push payload key that carries a deep link. */
    public static final String PUSH_DEEP_LINK = "adb_deeplink";

    @Inject
    public CollectionViewUtils() {
    }

    /**
     * Returns the navto link the intent asks for: the data of a dps.action.NAVTO intent, or the deep
     * link of a push notification. Null when there is none.
     */
    public String getNavToFromIntent(Intent intent) {
        // A null intent yields no link. getLoadAtFromIntent treats null differently and falls back
        // to top-level content.
        if (intent == null) {
            return null;
        }
        // A NAVTO action with data wins over any push extras on the same intent. Its URI is
        // returned as it stands, without checking the scheme.
        if ("dps.action.NAVTO".equals(intent.getAction()) && intent.getData() != null) {
            return intent.getData().toString();
        }
        final Bundle extras = intent.getExtras();
        // The deep-link extra is read only when the intent is marked as coming from a push, so the
        // same key on any other intent is ignored.
        if (extras != null && DpsGcmListenerService.PUSH.equals(extras.getString(DpsGcmListenerService.INTENT_SOURCE))) {
            final String link = extras.getString(PUSH_DEEP_LINK);
            if (link != null && "navto".equalsIgnoreCase(Uri.parse(link).getScheme())) {
                return link;
            }
        }
        return null;
    }

    /**
     * Works out where to start from the intent: an explicit LoadAt, a search, a live-preview server,
     * sideloaded folders, or else the publication's top-level content.
     */
    @SuppressWarnings("unchecked")
    public LoadAt getLoadAtFromIntent(Intent intent) {
        if (intent != null) {
            // The checks run in priority order: an explicit LoadAt beats a search action, which
            // beats a preview server, which beats sideloading. An extra of any type other than
            // LoadAt under this key is skipped.
            final Serializable loadAt = intent.getSerializableExtra(EXTRA_LOAD_AT);
            if (loadAt instanceof LoadAt) {
                return (LoadAt) loadAt;
            }
            if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
                // The search query extra may be absent, and then it is passed on as null.
                return new LoadAt(LoadAt.Type.LOAD_VIA_SEARCH, intent.getStringExtra(SearchManager.QUERY), (LoadAt.Target) null);
            }
            final String phonegapServer = intent.getStringExtra(EXTRA_PHONEGAP_SERVER);
            if (phonegapServer != null) {
                return new LoadAt(LoadAt.Type.LOAD_VIA_PHONEGAP_SERVER, phonegapServer, (ArrayList<ArticleDescriptor>) null);
            }
            final Serializable sideloadDirs = intent.getSerializableExtra(EXTRA_SIDELOAD_DIRS);
            // Any ArrayList is accepted here, and its elements are passed on as the folder list
            // without further checking.
            if (sideloadDirs instanceof ArrayList) {
                return new LoadAt(LoadAt.Type.LOAD_VIA_SIDELOADING, (ArrayList<String>) sideloadDirs);
            }
        }
        // Reached for a null intent as well as for an intent that matches none of the cases above.
        return new LoadAt(LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT, -1);
    }
}
