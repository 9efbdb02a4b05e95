/*
 * Shows one browse card: a thumbnail over a colored background and up to three text fields, with
 * sizes and positions taken from a DistilledCardTemplate rather than normal layout rules.
 * setDistilledTemplate looks up the child views, and setCard fills the texts and clickability from
 * the card's content. onMeasure applies the template, measures every child to an exact size and
 * starts the thumbnail load. That load builds the URLs on the BackgroundExecutor and then runs a
 * Glide request on the UI thread. When the thumbnail finishes, fails, is absent or the view
 * detaches, onThumbnailDone requests or cancels a card prefetch. Taps arrive through the view's
 * own gesture listener, and the click listener either navigates to a collection or article or
 * follows a banner link.
 */
package com.gt.gtint.free.browseview.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.common.base.Strings;
import com.gt.gtint.free.MainApplication;
import com.gt.gtint.free.R;
import com.gt.gtint.free.analytics.ArticleEvents;
import com.gt.gtint.free.analytics.BannerEvents;
import com.gt.gtint.free.analytics.CollectionEvents;
import com.gt.gtint.free.browseview.utils.ReplacementTokenParser;
import com.gt.gtint.free.collectionview.controller.LoadAt;
import com.gt.gtint.free.collectionview.controller.NavigationController;
import com.gt.gtint.free.collectionview.gesture.HasOnGestureListener;
import com.gt.gtint.free.collectionview.gesture.OnGestureListener;
import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.glide.DpsGlideUrl;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.Banner;
import com.gt.gtint.free.model.Card;
import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.CollectionScrollPosition;
import com.gt.gtint.free.model.ContentElement;
import com.gt.gtint.free.model.DistilledCardTemplate;
import com.gt.gtint.free.model.vo.CardTemplateDescriptor;
import com.gt.gtint.free.operation.OperationFactory;
import com.gt.gtint.free.operation.OperationManager;
import com.gt.gtint.free.operation.OperationTaskType;
import com.gt.gtint.free.operation.download.ApplicationDownloadManager;
import com.gt.gtint.free.operation.prefetch.PrefetchOperationCreator;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.utils.DeviceUtils;
import com.gt.gtint.free.utils.FontUtils;
import com.gt.gtint.free.utils.PerformanceLogger;
import com.gt.gtint.free.utils.PreferencesService;
import com.gt.gtint.free.utils.UriUtils;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Draws a selectable-item foreground over its content and hands out its own OnGestureListener.
 * onTouchEvent consumes nothing, so pressed state and clicks are driven from that listener.
 */
public class ImageCardView extends CardView implements HasOnGestureListener {
    /**
     * The injected fields are package-visible so the members injector in this package can assign
     * them. They are all filled in the constructor, before setCard or onMeasure can read them.
     */
    @Inject
    SettingsService _settingsService;

    @Inject
    PreferencesService _preferencesService;

    @Inject
    BackgroundExecutor _executor;

    @Inject
    ThreadUtils _threadUtils;

    @Inject
    CollectionEvents _collectionEvents;

    @Inject
    ArticleEvents _articleEvents;

    @Inject
    BannerEvents _bannerEvents;

    @Inject
    FontUtils _fontUtils;

    @Inject
    OperationManager _operationManager;

    @Inject
    ApplicationDownloadManager _downloadManager;

    @Inject
    DeviceUtils _deviceUtils;

    @Inject
    OperationFactory _operationFactory;

    /**
     * The child views are looked up in setDistilledTemplate and are null before the first template
     * arrives; setCard checks _thumbnail for null before using it.
     */
    private ImageView _thumbnail;
    private View _thumbnailBackground;
    private LinearLayout _metadataGroup;
    private TextView _field1;
    private TextView _field2;
    private TextView _field3;
    private View _transitionView;

    /**
     * A highlight drawable painted over the whole card after its children. Its state, bounds,
     * hotspot and callback are kept in step by the drawable overrides below.
     */
    private Drawable _foregroundDrawable;
    private OnGestureListener _gestureListener;

    /**
     * Ensures each bound card starts at most one thumbnail load, even though onMeasure can run
     * many times. setCard and onDetachedFromWindow set it back to false.
     */
    private AtomicBoolean _thumbnailImageLoaded = new AtomicBoolean(false);

    /**
     * Fires when the template's distillation completes. It posts requestLayout to this view's
     * queue, so a card measured before its template was ready is measured again with the template
     * sizes.
     */
    private Signal.Handler<Void> _cardRefresherHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void data) {
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    };

    public ImageCardView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // Assigns the @Inject fields from the application graph through the members injector
        // before any method that reads the services can run.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        this.setOnClickListener(_cardViewOnClickListener);

        // Reads the theme's selectableItemBackground into the foreground drawable. The TypedArray
        // is recycled once read. The callback lets the drawable invalidate this view, which
        // verifyDrawable then accepts.
        int[] customAttrs = new int[]{android.R.attr.selectableItemBackground};
        TypedArray ta = context.obtainStyledAttributes(customAttrs);
        _foregroundDrawable = ta.getDrawable(0);
        ta.recycle();
        _foregroundDrawable.setCallback(this);

        // Stands in for View's built-in click handling, since onTouchEvent consumes nothing; the
        // pressed state is set and cleared by hand in these callbacks.
        _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
                if (isClickable()) {
                    setPressed(true);
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap on a non-clickable card still reports handled, so it is consumed without
                // effect. Clickability cleared here is restored on the click path, for example at
                // the end of openNewFragment or in the banner branch, or by the next setCard.
                boolean handled = true;
                if (isClickable()) {
                    // Temporarily prevent a double click
                    setClickable(false);
                    // Manually force the pressed state.
                    setPressed(true);
                    // Clears the highlight after the platform's pressed-state duration, so even a
                    // very short tap shows a brief visible flash.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setPressed(false);
                        }
                    }, ViewConfiguration.getPressedStateDuration());
                    handled = performClick();
                }
                return handled;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // A long press shows the same brief pressed flash as a tap, but unlike a tap it
                // leaves clickability unchanged before calling performLongClick.
                if (isClickable()) {
                    setPressed(true);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setPressed(false);
                        }
                    }, ViewConfiguration.getPressedStateDuration());

                    performLongClick();
                }
            }

            @Override
            public boolean onUp(MotionEvent ev) {
                // On release, moves focus to the card when it can take focus in touch mode and
                // does not already hold it.
                if (isFocusable() && isFocusableInTouchMode() && !isFocused()) {
                    requestFocus();
                }
                return true;
            }

            @Override
            public OnGestureListener.ScrollDescriptor canScroll(OnGestureListener.Vector2D scrollDelta) {
                // We are scrolling so no longer pressed.
                setPressed(false);
                return null; // no scroll descriptor, we don't scroll.
            }
        };
    }

    @Override
    public void setDistilledTemplate(DistilledCardTemplate distilledTemplate) {
        // The comparison is by reference. Passing the same template object again skips the view
        // lookups and restyling, while a different object redoes them even if its values are
        // equal.
        if (distilledTemplate != _distilledTemplate) {
            _distilledTemplate = distilledTemplate;
            _thumbnail = (ImageView) findViewById(R.id.card_thumbnail);
            _thumbnailBackground = findViewById(R.id.card_thumbnail_background);
            _metadataGroup = (LinearLayout) findViewById(R.id.card_metadata_group);
            _field1 = (TextView) findViewById(R.id.card_textfield_1);
            _field2 = (TextView) findViewById(R.id.card_textfield_2);
            _field3 = (TextView) findViewById(R.id.card_textfield_3);

            _transitionView = findViewById(R.id.card_transition_screen);

            // On API 21 and later each card gets a random transition name so cards can be told
            // apart in shared-element transitions. Older platforms have no transition names, so
            // the step is skipped there.
            if (Build.VERSION.SDK_INT >= 21) {
                _transitionView.setTransitionName(UUID.randomUUID().toString());
            }

            updateTemplateProperties();
        }
    }

    /**
     * Copies template values onto the card and its children. It does nothing until the template is
     * initialized, and it runs again from every initialized onMeasure. A text field is shown only
     * when the template defines it and setCard gave it non-empty text, so a field whose tokens
     * resolve to an empty string is hidden.
     */
    private void updateTemplateProperties() {
        if (_distilledTemplate.initialized) {
            // Requires the card's parent to be a RecyclerView, since its layout params are cast to
            // RecyclerView.LayoutParams.
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) getLayoutParams();
            lp.setMargins(_distilledTemplate.marginLeft, _distilledTemplate.marginTop, _distilledTemplate.marginRight, _distilledTemplate.marginBottom);
            setLayoutParams(lp);

            setBackgroundColor(_distilledTemplate.backgroundColor);

            // SRC_OVER paints the overlay color on top of the image: a translucent overlay tints
            // it, and an opaque one hides it completely.
            _thumbnail.setColorFilter(_distilledTemplate.image.overlayColor, PorterDuff.Mode.SRC_OVER);
            _thumbnailBackground.setBackgroundColor(_distilledTemplate.image.backgroundColor);

            DistilledCardTemplate.DistilledTextField field = _distilledTemplate.metadataGroup.field1;
            if (field != null && _field1.getText().length() != 0) {
                _field1.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                llp.setMargins(field.marginLeft, field.marginTop, field.marginRight, field.marginBottom);
                _field1.setWidth(field.width);
                _field1.setBackgroundColor(field.backgroundColor);
                _field1.setTextColor(field.fontColor);
                _field1.setTextSize(field.fontSize);
                // addedLineHeight is extra space added to every line, with the line-height
                // multiplier kept at 1.
                _field1.setLineSpacing(field.addedLineHeight, 1.0f);
                _field1.setTypeface(_fontUtils.getFontFace(field.fontFace));

                if (Build.VERSION.SDK_INT >= 21) {
                    _field1.setLetterSpacing(field.letterSpacing);
                }
                // Alignment maps to horizontal gravity; LEFT and any value not listed fall through
                // to Gravity.LEFT.
                switch (field.align) {
                    case CENTER:
                        _field1.setGravity(Gravity.CENTER_HORIZONTAL);
                        break;
                    case RIGHT:
                        _field1.setGravity(Gravity.RIGHT);
                        break;
                    case LEFT:
                    default:
                        _field1.setGravity(Gravity.LEFT);
                }
                _field1.setPadding(field.paddingLeft, field.paddingTop, field.paddingRight, field.paddingBottom);
                _field1.setLayoutParams(llp);
            } else {
                _field1.setVisibility(View.GONE);
            }

            // field2 and field3 get the same styling as field1. The only difference is that their
            // typeface is set last, after the layout params.
            field = _distilledTemplate.metadataGroup.field2;
            if (field != null && _field2.getText().length() != 0) {
                _field2.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                llp.setMargins(field.marginLeft, field.marginTop, field.marginRight, field.marginBottom);
                _field2.setWidth(field.width);
                _field2.setBackgroundColor(field.backgroundColor);
                _field2.setTextColor(field.fontColor);
                _field2.setTextSize(field.fontSize);
                _field2.setLineSpacing(field.addedLineHeight, 1.0f);
                if (Build.VERSION.SDK_INT >= 21) {
                    _field2.setLetterSpacing(field.letterSpacing);
                }
                switch (field.align) {
                    case CENTER:
                        _field2.setGravity(Gravity.CENTER_HORIZONTAL);
                        break;
                    case RIGHT:
                        _field2.setGravity(Gravity.RIGHT);
                        break;
                    case LEFT:
                    default:
                        _field2.setGravity(Gravity.LEFT);
                }
                _field2.setPadding(field.paddingLeft, field.paddingTop, field.paddingRight, field.paddingBottom);
                _field2.setLayoutParams(llp);
                _field2.setTypeface(_fontUtils.getFontFace(field.fontFace));
            } else {
                _field2.setVisibility(View.GONE);
            }


            field = _distilledTemplate.metadataGroup.field3;
            if (field != null && _field3.getText().length() != 0) {
                _field3.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                llp.setMargins(field.marginLeft, field.marginTop, field.marginRight, field.marginBottom);
                _field3.setWidth(field.width);
                _field3.setBackgroundColor(field.backgroundColor);
                _field3.setTextColor(field.fontColor);
                _field3.setTextSize(field.fontSize);
                _field3.setLineSpacing(field.addedLineHeight, 1.0f);
                if (Build.VERSION.SDK_INT >= 21) {
                    _field3.setLetterSpacing(field.letterSpacing);
                }
                switch (field.align) {
                    case CENTER:
                        _field3.setGravity(Gravity.CENTER_HORIZONTAL);
                        break;
                    case RIGHT:
                        _field3.setGravity(Gravity.RIGHT);
                        break;
                    case LEFT:
                    default:
                        _field3.setGravity(Gravity.LEFT);
                }
                _field3.setPadding(field.paddingLeft, field.paddingTop, field.paddingRight, field.paddingBottom);
                _field3.setLayoutParams(llp);
                _field3.setTypeface(_fontUtils.getFontFace(field.fontFace));
            } else {
                _field3.setVisibility(View.GONE);
            }

            _metadataGroup.setPadding(_distilledTemplate.metadataGroup.paddingLeft, _distilledTemplate.metadataGroup.paddingTop, _distilledTemplate.metadataGroup.paddingRight, _distilledTemplate.metadataGroup.paddingBottom);
            // Sets where the text block sits vertically inside the metadata group; TOP and any
            // value not listed use Gravity.TOP.
            switch (_distilledTemplate.metadataGroup.align) {
                case BOTTOM:
                    _metadataGroup.setGravity(Gravity.BOTTOM);
                    break;
                case CENTER:
                    _metadataGroup.setGravity(Gravity.CENTER_VERTICAL);
                    break;
                case TOP:
                default:
                    _metadataGroup.setGravity(Gravity.TOP);
            }
            _metadataGroup.setBackgroundColor(_distilledTemplate.metadataGroup.backgroundColor);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The transition overlay is measured with the incoming specs in both branches, so it
        // follows whatever size the parent offers.
        _transitionView.measure(widthMeasureSpec, heightMeasureSpec);
        // With an initialized template the card ignores the parent's specs and takes exactly the
        // template's size. For example, a 300 by 200 template gives a 300 x 200 card whatever the
        // RecyclerView offers. The thumbnail, its background and the metadata group are then
        // measured to their own exact template sizes.
        if (_distilledTemplate.initialized) {
            updateTemplateProperties();
            super.onMeasure(MeasureSpec.makeMeasureSpec(_distilledTemplate.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(_distilledTemplate.height, MeasureSpec.EXACTLY));
            _thumbnailBackground.measure(MeasureSpec.makeMeasureSpec(_distilledTemplate.image.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(_distilledTemplate.image.height, MeasureSpec.EXACTLY));
            _thumbnail.measure(MeasureSpec.makeMeasureSpec(_distilledTemplate.image.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(_distilledTemplate.image.height, MeasureSpec.EXACTLY));
            _metadataGroup.measure(MeasureSpec.makeMeasureSpec(_distilledTemplate.metadataGroup.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(_distilledTemplate.metadataGroup.height, MeasureSpec.EXACTLY));
            // The thumbnail load starts from measure because the template image width and height
            // it needs are known at this point. _thumbnailImageLoaded stops repeated measures from
            // loading it twice.
            loadImage();
        } else {
            // Until distillation finishes, the refresher is registered on the template's
            // completion signal and the card measures normally.
            _distilledTemplate.distillationComplete.addOnce(_cardRefresherHandler);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The transition overlay always covers the whole card, from 0,0 to its width and height.
        // The other children are placed at template coordinates relative to the card.
        _transitionView.layout(0, 0, r - l, b - t);
        if (_distilledTemplate.initialized) {
            // When the template marks the image as not visible, the thumbnail and its background
            // are not laid out at all.
            if (_distilledTemplate.image.isVisible) {
                _thumbnailBackground.layout(_distilledTemplate.image.left, _distilledTemplate.image.top,
                        _distilledTemplate.image.right, _distilledTemplate.image.bottom);
                _thumbnail.layout(_distilledTemplate.image.left, _distilledTemplate.image.top,
                        _distilledTemplate.image.right, _distilledTemplate.image.bottom);
            }
            _metadataGroup.layout(_distilledTemplate.metadataGroup.left, _distilledTemplate.metadataGroup.top,
                    _distilledTemplate.metadataGroup.right, _distilledTemplate.metadataGroup.bottom);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Copies the view's current states, such as pressed or focused, onto the foreground and
        // redraws so the highlight follows them.
        _foregroundDrawable.setState(getDrawableState());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        // The foreground covers the full card. Its bounds are set only here, so they change
        // whenever the card's size does.
        _foregroundDrawable.setBounds(0, 0, width, height);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Drawn after super.draw so the highlight sits above the thumbnail and the text.
        _foregroundDrawable.draw(canvas);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Without this check, invalidations the foreground drawable requests through its callback
        // would not be accepted for this view, and its state animations would not redraw.
        return super.verifyDrawable(who) || (who == _foregroundDrawable);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        // Ends any running state transition on the foreground so it shows its current state at
        // once, as the platform does for the view's own drawables.
        _foregroundDrawable.jumpToCurrentState();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        // Moves the foreground's hotspot to the given point; on API 21 and later onTouchEvent
        // feeds it each touch position.
        _foregroundDrawable.setHotspot(x, y);
    }

    @Override
    public void setCard(Card card) {
        super.setCard(card);
        if (card != null) {
            if (_thumbnail != null) {
                // Clears the old thumbnail at once so the new card does not show the previous
                // image. The load flag is reset so the next measure loads the new thumbnail.
                _thumbnail.setImageResource(android.R.color.transparent);
            }
            _thumbnailImageLoaded.set(false);
            ContentElement<?> content = card.getContentElement();
            CardTemplateDescriptor.MetadataGroup group = card.getTemplate().getMetadataGroup();

            // The accessibility description joins the resolved field texts with single spaces. For
            // example, "Title" and "Subtitle" with no field3 give "Title Subtitle". With no field1
            // and field2 "A", it is " A".
            String contentDescriptionForAccessibility = "";
            if (group.field1 != null) {
                // Replaces the template's replacement tokens in the field text with values taken
                // from the card's content element.
                String text = ReplacementTokenParser.parseTokenString(group.field1.text, content, _context);
                _field1.setText(text);
                contentDescriptionForAccessibility = text;
            } else {
                _field1.setText("");
            }

            if (group.field2 != null) {
                String text = ReplacementTokenParser.parseTokenString(group.field2.text, content, _context);
                _field2.setText(text);
                contentDescriptionForAccessibility += " " + text;
            } else {
                _field2.setText("");
            }

            if (group.field3 != null) {
                String text = ReplacementTokenParser.parseTokenString(group.field3.text, content, _context);
                _field3.setText(text);
                contentDescriptionForAccessibility += " " + text;
            } else {
                _field3.setText("");
            }

            // When the ShowBrowseEntityVersion preference is on, the content's version is appended
            // to field1 in parentheses, for example "Title (3)". The accessibility description was
            // already built and leaves it out. parseInt throws NumberFormatException if the
            // version token does not resolve to an integer.
            if (_preferencesService.getBoolean("ShowBrowseEntityVersion", false)) {
                int version = Integer.parseInt(ReplacementTokenParser.parseTokenString("{{version}}", content, _context));
                _field1.setText(_field1.getText().toString() + " (" + version + ")");
            }

            setContentDescriptionForAccessibility(contentDescriptionForAccessibility);
            // Clickability is recomputed for every bound card, which also re-enables a card whose
            // tap had disabled it.
            setClickable(isContentClickable(content));
        }
    }


    /**
     * A banner is clickable only when its tap action is WEB_LINK and its web link URL is non-null.
     * Every other content type is clickable.
     */
    private boolean isContentClickable(ContentElement content) {
        boolean clickable = true;
        if (content instanceof Banner) {
            Banner banner = (Banner) content;

            clickable = banner.getTapAction() == Banner.TapAction.WEB_LINK && banner.getWebLinkUrl() != null;
        }

        return clickable;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only moves the hotspot, and only on API 21 and later. Returning false leaves the touch
        // unconsumed by this view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawableHotspotChanged(event.getX(), event.getY());
        }
        return false;
    }

    public void setContentDescriptionForAccessibility(String description) {
        // Falls back to the localized noTitle string when the description is null or empty.
        if(!Strings.isNullOrEmpty(description)) {
            this.setContentDescription(description);
        } else {
            this.setContentDescription(getResources().getString(R.string.noTitle));
        }
    }

    /**
     * Returns true only for a Collection, and only when the SkipCollectionBrowsePage preference is
     * on or the collection opens to CONTENT_VIEW. Articles and banners never skip.
     */
    private boolean shouldSkipLevel(ContentElement<?> content) {
        boolean shouldSkip = false;
        boolean skipBrowsePageOnClick = _preferencesService.getBoolean("SkipCollectionBrowsePage", false);
        if (content instanceof Collection) {
            Collection c = (Collection) content;
            if (skipBrowsePageOnClick
                    || Collection.OpenTo.CONTENT_VIEW == c.getOpenTo()) {
                shouldSkip = true;
            }
        }
        return shouldSkip;
    }

    /**
     * Saves the browse position, picks how the next screen is loaded, then navigates. If there is
     * no current activity, it logs a warning and re-enables clicks so the card can be tapped
     * again.
     */
    private void openNewFragment() {
        Activity activity = MainApplication.getCurrentActivity();
        if (activity == null) {
            DpsLog.w(DpsLogCategory.BROWSE_VIEW, "Current activity was null when trying to open a new activity.");
            setClickable(true);
        } else {
            if (!_card.getCollectionElement().isVersioned()) {
                _card.getCollectionElement().getUnversionedReference().update(false);
            }


            final ContentElement<?> content = _card.getContentElement();
            LoadAt loadAt = null;

            // Stores the tapped content's name as the containing collection's scroll position,
            // with this view in the scroll descriptor. That position is persisted in the
            // background before navigating.
            if (_collectionElement != null) {
                _collectionElement.setScrollPosition(
                        new CollectionScrollPosition(content.getName()),
                        new NavigationController.ScrollDescriptor(this,
                                false), false);
                _collectionElement.backgroundPersist();

                ContentElement<?> contentElement = _collectionElement.getContentElement();
                // There are three load modes. Inside a search-result collection, the target is
                // reached through the search keyword, as a VIEW for a collection and an ARTICLE
                // otherwise. A collection that skips its browse level loads indirectly from the
                // card's own element id. Everything else loads directly from the containing
                // element's id.
                if (contentElement instanceof Collection
                        && ((Collection) contentElement).isSearch()) {
                    LoadAt.Target childTarget = new LoadAt.Target(
                            content instanceof Collection ? LoadAt.TargetType.VIEW : LoadAt.TargetType.ARTICLE,
                            content.getName());
                    loadAt = new LoadAt(
                            LoadAt.Type.LOAD_VIA_SEARCH_RESULT,
                            ((Collection) contentElement).getSearchKeyword(),
                            childTarget);
                } else if (shouldSkipLevel(content)) {
                    loadAt = new LoadAt(
                            LoadAt.Type.LOAD_VIA_ELEMENT_ID_INDIRECT,
                            _card.getCollectionElement().getId(), null,
                            null, _collectionContext, null);
                    // For non-shell content the update check runs on the background executor, so
                    // it does not hold up the navigation below.
                    _executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (!content.isShell()) {
                                _card.getCollectionElement()
                                        .getUnversionedReference()
                                        .checkForUpdate();
                            }
                        }
                    });
                } else {
                    loadAt = new LoadAt(
                            LoadAt.Type.LOAD_VIA_ELEMENT_ID_DIRECT,
                            _collectionElement.getId(), null, null,
                            _collectionContext, null);
                }
                // The click is tracked as a collection event or an article event, depending on the
                // tapped content's type.
                if (content instanceof Collection) {
                    _collectionEvents.trackClick(_card.getCollectionElement(), _collectionElement);
                } else {
                    _articleEvents.trackClick(_card.getCollectionElement(), _collectionElement);
                }
            }

            // When _collectionElement is null, loadAt stays null and navigateTo receives null.
            // Clickability is restored once navigation has been requested.
            _collectionContext.getActivity().navigateTo(loadAt, this);
            setClickable(true);
        }
    }

    public void showTransitionView() {
        // Fades the overlay in from 0.1 to full opacity over 200 ms. On platforms below API 21
        // this method and hideTransitionView do nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            _transitionView.setVisibility(View.VISIBLE);
            final int animDuration = 200;
            AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
            animation.setDuration(animDuration);
            _transitionView.startAnimation(animation);
        }
    }

    public void hideTransitionView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final int animDuration = 200;
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(animDuration);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The overlay is made invisible only after the 200 ms fade to zero finishes,
                    // so it stays visible for the whole fade.
                    _transitionView.setVisibility(INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            _transitionView.startAnimation(animation);
        }
    }

    /**
     * Returns the overlay that carries the random transition name set in setDistilledTemplate.
     */
    public View getTransitionView() {
        return _transitionView;
    }

    /**
     * Runs from every initialized onMeasure but acts at most once per bound card. With a thumbnail
     * href, a background task builds two delivery URLs: one sized to the template image area
     * scaled by the device image-size percent, and the default one. The Glide request then runs on
     * the UI thread. Without a thumbnail the card counts as done at once, which still requests its
     * prefetch.
     */
    private void loadImage() {
        final ContentElement content = _card.getContentElement();
        final boolean hasThumbnail = content.getDynamicThumbnailHref() != null && content.getDynamicThumbnailHref().getDefaultHref() != null;
        // compareAndSet claims the load only if none has started since the last reset, so
        // concurrent or repeated measures start it once.
        if (hasThumbnail && _thumbnailImageLoaded.compareAndSet(false, true)) {
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final String downSampledUrl = _settingsService.createDeliveryUrl(content.getSelfHref(),
                                content.getDynamicThumbnailHref().getHrefForSize(_distilledTemplate.image.width, _distilledTemplate.image.height, _deviceUtils.getImageSizePercent()));
                        DpsLog.d(DpsLogCategory.IMAGE_SIZE_OPTIMIZATION, "thumbnail size %s x %s url: %s", _distilledTemplate.image.width, _distilledTemplate.image.height, downSampledUrl);
                        String defaultUrl = _settingsService.createDeliveryUrl(content.getSelfHref(),
                                content.getDynamicThumbnailHref().getDefaultHref());
                        // When the sized and default URLs are the same string, originalUrl is null
                        // and only the sized URL is passed on; otherwise the default URL is passed
                        // as well.
                        final String originalUrl = defaultUrl.equals(downSampledUrl) ? null :
                                defaultUrl;
                        if (MainApplication.isPerformance()) {
                            PerformanceLogger.startTimeStamp("THUMBNAIL_REQUEST", "Thumbnail Loaded for " + DpsLog.getName(_card.getContentElement()) + PerformanceLogger.URL + downSampledUrl);
                        }
                        _threadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Requires the view's context to be an Activity. If that activity
                                // has been destroyed the request is skipped, and the flag stays
                                // set, so there is no retry until a reset.
                                if (!((Activity) _context).isDestroyed()) {
                                    // The view is registered as pending just before the request;
                                    // onThumbnailDone unregisters it on success, on failure or on
                                    // detach.
                                    _downloadManager.registerPendingGlideView(ImageCardView.this);
                                    // Glide center-crops the image into the thumbnail, cross-fades
                                    // it in and caches the downloaded source data on disk rather
                                    // than the cropped result.
                                    Glide.with(_context)
                                            .load(new DpsGlideUrl(_collectionElement.getContentElement(), downSampledUrl, originalUrl))
                                            .listener(_glideListener)
                                            .centerCrop()
                                            .crossFade()
                                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                            .into(_thumbnail);
                                }
                            }
                        });
                    } catch (IOException e) {
                        // If building a URL fails, the view was never registered and no prefetch
                        // is requested for this card until the flag is reset.
                        DpsLog.e(DpsLogCategory.BROWSE_VIEW, e, "Failed to load thumbnail url");
                    }
                }
            });
        } else if (!hasThumbnail && _thumbnailImageLoaded.compareAndSet(false, true)) {
            onThumbnailDone(true);
        }
    }

    /**
     * Both outcomes end in onThumbnailDone(true). Returning false leaves Glide's default handling
     * of the result or error in place.
     */
    private final RequestListener _glideListener = new RequestListener<DpsGlideUrl, GlideDrawable>() {
        @Override
        public boolean onException(Exception e, DpsGlideUrl model, Target<GlideDrawable> target, boolean isFirstResource) {
            onThumbnailDone(true);
            return false;
        }

        @Override
        public boolean onResourceReady(GlideDrawable resource, DpsGlideUrl model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
            // If the card has been unbound, nothing is finished. In performance mode the sized URL
            // is built again to close the timing entry opened in loadImage.
            if (_card != null) {
                if (MainApplication.isPerformance()) {
                    final ContentElement content = _card.getContentElement();
                    try {
                        String url = _settingsService.createDeliveryUrl(content.getSelfHref(),
                                content.getDynamicThumbnailHref().getHrefForSize(_distilledTemplate.image.width, _distilledTemplate.image.height, _deviceUtils.getImageSizePercent()));
                        if (MainApplication.isPerformance()) {
                            PerformanceLogger.endTimeStamp("THUMBNAIL_REQUEST", "Thumbnail Loaded for " + DpsLog.getName(_card.getContentElement()) + PerformanceLogger.URL + url);
                        }
                    } catch (IOException e) {
                        DpsLog.e(DpsLogCategory.PERFORMANCE, e, "Failed to load thumbnail url");
                    }
                }
                onThumbnailDone(true);
            }
            return false;
        }
    };

    /**
     * Articles and collections navigate, and banners are tracked and then dispatch their link by
     * scheme. Any other content type restores clickability and throws IllegalStateException.
     */
    OnClickListener _cardViewOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ContentElement<?> content = _card.getContentElement();
            if (content instanceof Article || content instanceof Collection) {
                openNewFragment();
            } else if (content instanceof Banner) {
                Banner banner = (Banner) content;
                _bannerEvents.trackClick(_card.getCollectionElement(), _collectionElement);
                Uri uri = Uri.parse(banner.getWebLinkUrl());
                String scheme = uri.getScheme();
                // getScheme returns null for a URI without a scheme; such a URI goes to the shared handler.
                if ("navto".equalsIgnoreCase(scheme)) {
                    _collectionContext.getNavigationController().handleNavToUri(uri,
                            ImageCardView.this);
                } else if ("goto".equalsIgnoreCase(scheme)) {
                    _collectionContext.getNavigationController().handleGoToUri(uri);
                } else {
                    // Any other scheme goes to UriUtils; the last argument is true only for http
                    // or file URIs.
                    UriUtils.handleUri(null, null, uri, UriUtils.isHttpUri(uri) || UriUtils.isFileUri(uri));
                }
                setClickable(true);
            } else {
                setClickable(true);
                throw new IllegalStateException("Illegal ContentElement card clicked: " + content);
            }
        }
    };

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }

    /**
     * Detaching cancels this card's pending prefetch instead of requesting one; the next measure
     * after the card is attached again loads its thumbnail and requests the prefetch again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onThumbnailDone(false);
        _thumbnailImageLoaded.set(false);
    }

    /**
     * The single completion point for a thumbnail. It always unregisters the pending Glide view.
     * For a bound card it calls onDownloadComplete and then, unless DisableCardPrefetch is set,
     * requests a CARD_PREFETCH operation when prefetchCard is true or cancels it when false.
     */
    private void onThumbnailDone(boolean prefetchCard) {
        _downloadManager.unregisterPendingGlideView(this);
        if (_card != null) {
            onDownloadComplete();
            if (!_preferencesService.getBoolean("DisableCardPrefetch", false)) {
                if (prefetchCard) {
                    _operationManager.requestOperation(OperationTaskType.CARD_PREFETCH,
                            _card, new PrefetchOperationCreator(_operationFactory, _card),
                            false);
                } else {
                    _operationManager.cancelOperation(OperationTaskType.CARD_PREFETCH, _card);
                }
            }
        }
    }
}
