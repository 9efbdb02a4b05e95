/*
 * Web view for an HTML card. It is built for one content URI and starts hidden behind a visibility
 * blocker of its own. The constructor configures the base web view, creates an HTML asset
 * lifecycle delegate, and adds the blocker. onPageFinished() fades the view in from transparent
 * and removes the blocker as the fade starts, so the card becomes visible only after its page has
 * loaded.
 */
package com.gt.gtint.free.browseview.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.gt.gtint.free.collectionview.CollectionContext;
import com.gt.gtint.free.collectionview.DynamicContentContext;
import com.gt.gtint.free.content.LoadPriority;
import com.gt.gtint.free.content.delegates.ContentLifecycleDelegateFactory;
import com.gt.gtint.free.webview.DpsAbstractWebView;
import com.gt.gtint.free.webview.IDpsWebViewSetting;

import javax.inject.Inject;

public class HtmlCardWebView extends DpsAbstractWebView {
    @Inject ContentLifecycleDelegateFactory _contentLifecycleDelegateFactory;

    /**
     * Per-instance token used as the blocker's identity, so only this web view's blocker is added
     * and removed.
     */
    private final Object HTMLCARD_VISIBILITY_BLOCKER = new Object();

    public HtmlCardWebView(CollectionContext collectionContext, DynamicContentContext contentContext, Uri uri) {
        super(IDpsWebViewSetting.WebViewType.CARD, collectionContext, contentContext, "HTMLCard", false);
        // The check runs after super() because Java requires the superclass call first; a null URI
        // throws IllegalArgumentException.
        if(uri == null) {
            throw new IllegalArgumentException("Uri is null");
        }

        _uri = uri;

        _scaleContentToFit = true;
        _useTransparentBackground = false;
        _userInteractionEnabled = true;

        // The injected factory must already be set at this point; this constructor makes no
        // injection call of its own.
        _lifecycleDelegate = _contentLifecycleDelegateFactory.createHtmlAssetLifecycleDelegate(this, LoadPriority.ContentType.TILE_FOREGROUND, _signalFactory, _threadUtils);
        postConstructInitialize();

        // The card stays hidden from here until onPageFinished() removes this blocker.
        _lifecycleDelegate.addVisibilityBlocker(HTMLCARD_VISIBILITY_BLOCKER);

        View view = _dpsCordovaWebView.getView();
        view.setContentDescription(contentContext.getDynamicContent().getTitle());

        // Scale from the top-left corner
        view.setPivotX(0.0f);
        view.setPivotY(0.0f);
        // The view starts transparent, so nothing shows behind the content before the fade-in.
        view.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onPageFinished() {
        super.onPageFinished();

        View view = _dpsCordovaWebView.getView();
        // Alpha is animated from 0 to 1 each time a page finishes, so a reload fades in again from
        // fully transparent.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 0.0f, 1.0f);
        objectAnimator.setDuration(300L); // fade in over 300ms
        objectAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // HTML Cards contents are not ready to be displayed until
                        // the "Page finished" so it's at this "Page finished" point
                        // in code we remove the blocker that was created way back
                        // in the constructor.
                        getLifecycleDelegate().removeVisibilityBlocker(HTMLCARD_VISIBILITY_BLOCKER);
                    }
        });
        objectAnimator.start();

    }

}
