/*
 * Feeds the navigation drawer's RecyclerView with rows built from a CollectionContext's drawer
 * collection. The rows are an optional publication logo with a divider, one row per viewable
 * article or collection element, a divider, an optional sign-in row and a settings row. Change
 * handlers on the top-level element, its reference, the collection, its leading chunk and the
 * authentication model post _updateDrawer, which rebuilds the rows and refreshes the selection. A
 * change to the publication's logo runs refreshBrandImage. setCollectionContext must run before
 * any collection rows appear. onDestroy removes the handlers that setCollectionContext and
 * onCreateViewHolder added. Further pages of elements are loaded on the executor until the leading
 * chunk reports itself complete.
 */
package com.gt.gtint.free.collectionview.drawer;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.gt.gtint.free.R;
import com.gt.gtint.free.auth.AuthenticationModel;
import com.gt.gtint.free.chrome.ChromeCustomization;
import com.gt.gtint.free.chrome.ChromeDrawerDivider;
import com.gt.gtint.free.chrome.ChromeView;
import com.gt.gtint.free.chrome.ChromeViewType;
import com.gt.gtint.free.chrome.DrawerMenuItemView;
import com.gt.gtint.free.collectionview.CollectionActivity;
import com.gt.gtint.free.collectionview.CollectionContext;
import com.gt.gtint.free.configuration.SettingsService;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.Article;
import com.gt.gtint.free.model.ChunkElementsAddedData;
import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.ContentElement;
import com.gt.gtint.free.model.IChunkList;
import com.gt.gtint.free.model.Publication;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.model.joins.UnversionedReference;
import com.gt.gtint.free.operation.OperationState;
import com.gt.gtint.free.operation.collection.CollectionLoadMoreElementsOperation;
import com.gt.gtint.free.operation.exceptions.OperationException;
import com.gt.gtint.free.operation.update.EntityUpdateCheckOperation;
import com.gt.gtint.free.signal.PropertyChange;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.signal.SignalFactory;
import com.gt.gtint.free.signal.collection.ISignalingPagedChunk;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public class DrawerAdapter extends RecyclerView.Adapter<DrawerItemHolder>
{
  /**
   * Cast to Activity in refreshBrandImage and to CollectionActivity for every holder, so it must
   * be a CollectionActivity.
   */
  private final Context _context;
  /**
   * Rebuilt only by updateList; index i here is adapter position i for binding, view types and
   * getSelectedIndex.
   */
  private final List<DrawerMenuItem> _drawerItems;
  /**
   * Null until setCollectionContext; while null, updateList produces only the divider, the
   * optional sign-in row and the settings row.
   */
  private CollectionContext _collectionContext;
  private AuthenticationModel _authModel;
  private SettingsService _settingsService;
  private Executor _executor;
  private ChromeCustomization _chromeCustomization;

  // Image data
  private ImageView _brandImage;
  /**
   * Cleared when the logo fails to load and set again when the publication's logo changes, so a
   * failed logo hides the branding rows until a new logo arrives.
   */
  private boolean _showBrandImage = true;

  // Selection
  private CollectionElement _topLevelCollectionElement;
  /**
   * The same instance goes to every holder, which asks it in bindMenuItem whether its element is
   * highlighted.
   */
  private final Selector<CollectionElement> _selector;

  // Background loading elements
  private final AtomicBoolean _isLoadMoreRequested = new AtomicBoolean(false);
  /**
   * The chunk whose elements-added signal is subscribed; replaced under the adapter lock when
   * chunks merge.
   */
  private ISignalingPagedChunk _leadingChunk = null;

  private final Signal.Handler<List<PropertyChange<CollectionElement>>> _collectionElementChangeHandler = new Signal.Handler<List<PropertyChange<CollectionElement>>>()
  {
    @Override
    public void onDispatch(List<PropertyChange<CollectionElement>> data)
    {
      for (PropertyChange<CollectionElement> change : data)
      {
          // A scroll position change only moves the highlight, so the rows are not rebuilt.
          if (change.getPropertyName().equals("scrollPosition"))
          {
              updateSelection();
          }
      }
    }
  };

  private final Signal.Handler<List<PropertyChange<UnversionedReference<ContentElement>>>> _referenceChangedHandler = new Signal.Handler<List<PropertyChange<UnversionedReference<ContentElement>>>>()
  {
    @Override
    public void onDispatch(List<PropertyChange<UnversionedReference<ContentElement>>> data)
    {
      for (PropertyChange<UnversionedReference<ContentElement>> change : data)
      {
        if (change.getPropertyName().equals("currentVersion"))
        {
          // A new current version of the reference can change the drawer's content, so the full
          // rebuild is posted to the UI thread.
          _threadUtils.runOnUiThread(DrawerAdapter.this._updateDrawer);
        }
      }
    }
  };

  /**
   * Rows are rebuilt first and then the focused element is re-read, so the highlight matches the
   * new list.
   */
  private final Runnable _updateDrawer = new Runnable()
  {
    @Override
    public void run()
    {
      updateList();
      updateSelection();
    }
  };

  private ThreadUtils _threadUtils;

  private final Signal.Handler<List<PropertyChange<Collection>>> _collectionChangeHandler = new Signal.Handler<List<PropertyChange<Collection>>>()
  {
    @Override
    public void onDispatch(List<PropertyChange<Collection>> data)
    {
      for (PropertyChange<Collection> change : data)
      {
          if (change.getPropertyName().equals("chunks"))
          {
              _threadUtils.runOnUiThread(_updateDrawer);
          }
      }
    }
  };

  private final Signal.Handler<List<PropertyChange<AuthenticationModel>>> _authChangeHandler = new Signal.Handler<List<PropertyChange<AuthenticationModel>>>()
  {
    @Override
    public void onDispatch(List<PropertyChange<AuthenticationModel>> data)
    {
      for (PropertyChange<AuthenticationModel> change : data)
      {
          // Whether authentication exists decides whether updateList adds the sign-in row.
          if ("hasAuthentication".equals(change.getPropertyName()))
          {
              _threadUtils.runOnUiThread(_updateDrawer);
          }
          else if ("isSignedIn".equals(change.getPropertyName()))
          {
              // We want to update the drawer when authentication arrives (logged in fully) or completely logs out (not logged in)
              _threadUtils.runOnUiThread(_updateDrawer);

              // Do a visibility check if the reference allows automatic visibility updates
              CollectionElement topLevelCollectionElement;
              // Copied under the same monitor that setCollectionContext writes it with, because
              // this handler may run on another thread.
              synchronized (DrawerAdapter.this)
              {
                  topLevelCollectionElement = _topLevelCollectionElement;
              }
              if (topLevelCollectionElement != null && topLevelCollectionElement.getUnversionedReference().shouldTryAutoVisibilityUpdate())
              {
                  // Runs on the dispatching thread and blocks there until the visibility check
                  // finishes.
                  updateCollectionVisibility();
              }
          }
      }
    }
  };

  private final Signal.Handler<ChunkElementsAddedData> _elementsAddedHandler = new Signal.Handler<ChunkElementsAddedData>()
  {
    @Override
    public void onDispatch(ChunkElementsAddedData data)
    {
      _threadUtils.runOnUiThread(_updateDrawer);
    }
  };

  private final Signal.Handler<PropertyChange<IChunkList>> _chunkMergedHandler = new Signal.Handler<PropertyChange<IChunkList>>()
  {
    @Override
    public void onDispatch(PropertyChange<IChunkList> change)
    {
      // When the subscribed chunk is merged into another, the elements-added handler moves to the
      // replacement so later additions still rebuild the drawer. The match is by identity, so
      // merges of other chunks are ignored.
      ISignalingPagedChunk oldChunk = (ISignalingPagedChunk)change.getOldValue();
      ISignalingPagedChunk newChunk = (ISignalingPagedChunk)change.getNewValue();

      synchronized (DrawerAdapter.this)
      {
        if (_leadingChunk == oldChunk)
        {
          _leadingChunk.getElementsAddedSignal().remove(_elementsAddedHandler);

          _leadingChunk = newChunk;

          _leadingChunk.getElementsAddedSignal().add(_elementsAddedHandler);
        }
      }
    }
  };

  private Signal.Handler<List<PropertyChange<Publication>>> _publicationChangeHandler = new Signal.Handler<List<PropertyChange<Publication>>>()
  {
    @Override
    public void onDispatch(List<PropertyChange<Publication>> data)
    {
      for (PropertyChange<Publication> change : data)
      {
          if (change.getPropertyName().equals("logo"))
          {
              // A new logo may load where the previous one failed, so branding is allowed again
              // before the reload.
              _showBrandImage = true;
              // _brandImage is set in onCreateViewHolder, which is also where this handler is
              // registered, so the target view exists by the time this runs.
              refreshBrandImage();
          }
      }
    }
  };

  /**
   * Subscribes to authentication changes and runs _updateDrawer synchronously on the calling
   * thread. Without a collection context, this yields only the divider, the optional sign-in row
   * and the settings row.
   */
  public DrawerAdapter(Context context, ThreadUtils threadUtils, SignalFactory signalFactory, AuthenticationModel authenticationModel, SettingsService settingsService, Executor executor, ChromeCustomization chromeCustomization)
  {
    _context = context;
    _topLevelCollectionElement = null;

    _threadUtils = threadUtils;

    _selector = new Selector<CollectionElement>(signalFactory);

    _drawerItems = new ArrayList<DrawerMenuItem>();
    _collectionContext = null;

    _authModel = authenticationModel;
    _authModel.getChangedSignal().add(_authChangeHandler);

    _settingsService = settingsService;
    _executor = executor;

    _chromeCustomization = chromeCustomization;

    _updateDrawer.run();
  }

  /**
   * Subscribes to the context's top-level element, its reference, the drawer collection, chunk
   * merges and the leading chunk. It then builds the rows and starts paging.
   */
  public void setCollectionContext(CollectionContext collectionContext)
  {
    _collectionContext = collectionContext;
    synchronized (this)
    {
      _topLevelCollectionElement = collectionContext.getDrawerCollectionElement();
      _topLevelCollectionElement.getChangedSignal().add(_collectionElementChangeHandler);
      _topLevelCollectionElement.getUnversionedReference().getChangedSignal().add(_referenceChangedHandler);
    }
    _collectionContext.getDrawerCollection().getChangedSignal().add(_collectionChangeHandler);

    _collectionContext.getDrawerCollection().getChunks().getChunkMergedSignal().add(_chunkMergedHandler);

    _leadingChunk = _collectionContext.getDrawerCollection().getLeadingChunk();
    _leadingChunk.getElementsAddedSignal().add(_elementsAddedHandler);

    _updateDrawer.run();
    // Starts background paging if the leading chunk is not yet complete.
    loadMoreElementsIfNecessary();
  }

  /**
   * Does nothing when no collection context was ever set.
   */
  public void onDestroy()
  {
    if (_collectionContext != null)
    {
        synchronized (this)
        {
            if (_topLevelCollectionElement != null)
            {
                _topLevelCollectionElement.getChangedSignal().remove(_collectionElementChangeHandler);
                _topLevelCollectionElement.getUnversionedReference().getChangedSignal().remove(_referenceChangedHandler);
            }
        }

        _collectionContext.getDrawerCollection().getChangedSignal().remove(_collectionChangeHandler);

        _collectionContext.getDrawerCollection().getChunks().getChunkMergedSignal().remove(_chunkMergedHandler);

        _leadingChunk.getElementsAddedSignal().remove(_elementsAddedHandler);

        _collectionContext.getPublication().getCurrent().getChangedSignal().remove(_publicationChangeHandler);
    }
  }

  /**
   * Synchronized on the adapter, the same monitor that guards _topLevelCollectionElement. For
   * example, with a logo, one hidden article, one visible article, one collection and
   * authentication present, the rows are BRANDING_IMAGE, DIVIDER, the article, the collection,
   * DIVIDER, SIGN_IN and SETTINGS, seven in all.
   */
  private synchronized void updateList() {
    _drawerItems.clear();

    if (_collectionContext != null) {
      Collection collection = _collectionContext.getDrawerCollection();

      // A shell collection returns here with the list already cleared, so the drawer shows no rows
      // at all, not even settings.
      if (collection.isShell()) {
        notifyDataSetChanged();
        return;
      }

      ISignalingPagedChunk elements = collection.getLeadingChunk();
      Publication publication = _collectionContext.getPublication().getCurrent();

      if (_showBrandImage && publication.getLogoHref() != null && !publication.getLogoHref().isEmpty()) {
        _drawerItems.add(new DrawerMenuItem(DrawerMenuItem.ItemType.BRANDING_IMAGE, publication.getLogoHref()));
        _drawerItems.add(new DrawerMenuItem(DrawerMenuItem.ItemType.DIVIDER));
      }

      if (elements != null) {
        // Iterates over a copy of the viewable elements rather than the chunk's own list.
        ArrayList<CollectionElement> viewableElements = new ArrayList<>(elements.getViewableElements());
        for (CollectionElement element : viewableElements) {
          final ContentElement<?> contentElement = element.getContentElement();
          // Articles flagged hideFromBrowsePage are left out, collections are always listed, and
          // any other content type is skipped.
          if (contentElement instanceof Article) {
              if (!((Article) contentElement).hideFromBrowsePage()) {
                  _drawerItems.add(new DrawerMenuItem(DrawerMenuItem.ItemType.COLLECTION_ELEMENT, element));
              }
          } else if (contentElement instanceof Collection) {
            _drawerItems.add(new DrawerMenuItem(DrawerMenuItem.ItemType.COLLECTION_ELEMENT, element));
          }
        }
      }
    }
    _drawerItems.add(new DrawerMenuItem(DrawerMenuItem.ItemType.DIVIDER));

    // Adds a sign in/out button if the auth model has authentication AND the chrome doesn't hide auth from drawer
    if (_authModel.hasAuthentication() && !_chromeCustomization.shouldHideAuthenticationFromDrawer())
    {
      _drawerItems.add(new DrawerMenuItem(DrawerMenuItem.ItemType.SIGN_IN, _authModel));
    }

    _drawerItems.add(new DrawerMenuItem(DrawerMenuItem.ItemType.SETTINGS));

    notifyDataSetChanged();
  }

  /**
   * Blocks until the top-level reference's visibility check completes. Any exception, including
   * one raised here when no top-level element is set, is logged and swallowed.
   */
  private void updateCollectionVisibility()
  {
    try
    {
      CollectionElement topLevelCollectionElement;
      synchronized (this)
      {
        topLevelCollectionElement = _topLevelCollectionElement;
      }
      EntityUpdateCheckOperation op = topLevelCollectionElement.getUnversionedReference().checkForVisibility();
      op.waitForCompletion();
    }
    catch (Exception e)
    {
      DpsLog.e(DpsLogCategory.NETWORK, e, "Failed to check for visibility");
    }
  }

  // Create new views (invoked by the layout manager)
  @Override
  public DrawerItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // The drawer view is found from the parent's root view and registered for app-menu styling on
    // every holder creation.
    ChromeView cv = (ChromeView)parent.getRootView().findViewById(R.id.drawer);
    _chromeCustomization.registerViews(ChromeViewType.APP_MENU_STYLE, cv);

    DrawerItemHolder holder = null;
    // The values come from getItemViewType: 0 is a text row, 1 a divider and 2 the brand image.
    if (viewType == 0) {
      // Inflate the custom layout
      DrawerMenuItemView v = (DrawerMenuItemView) LayoutInflater.from(parent.getContext())
              .inflate(R.layout.drawer_menu_item, parent, false);
      _chromeCustomization.registerViews(ChromeViewType.APP_MENU_STYLE, v);

      // Set the view to the ViewHolder
      holder = new DrawerItemHolder(v, _selector, (CollectionActivity) _context);
    } else if (viewType == 1) {
      // Inflate the appropriate layout (divider)
      ChromeDrawerDivider v = (ChromeDrawerDivider) LayoutInflater.from(parent.getContext())
              .inflate(R.layout.drawer_divider, parent, false);
      _chromeCustomization.registerViews(ChromeViewType.APP_MENU_STYLE, v);

      // Set the view to the ViewHolder
      holder = new DrawerItemHolder(v, _selector, (CollectionActivity) _context);
    } else if (viewType == 2) {
      // Inflate the right layout (image)
      _brandImage = (ImageView) LayoutInflater.from(parent.getContext())
              .inflate(R.layout.drawer_image, parent, false);
      // Only one brand image view is kept; each new image holder replaces _brandImage and reloads
      // the logo into it.
      refreshBrandImage();
      _collectionContext.getPublication().getCurrent().getChangedSignal().add(_publicationChangeHandler);

      // Set the view to the ViewHolder
      holder = new DrawerItemHolder(_brandImage, _selector, (CollectionActivity) _context);
    }

    // Null only for a view type outside 0 to 2, which getItemViewType never returns.
    return holder;
  }

  /**
   * Resolves the logo's delivery URL on the calling thread, then loads it with Glide into
   * _brandImage on the UI thread. It requires a collection context.
   */
  private void refreshBrandImage()
  {
    final Publication publication = _collectionContext.getPublication().getCurrent();
    final String url = _settingsService.createDeliveryUrlOnUiThread(publication.getLogoHref());
    _threadUtils.runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        Activity activity = (Activity) _context;

        // Glide rejects loads for a destroyed activity, so the load is skipped once the activity
        // is gone.
        if(activity.isDestroyed()) return;

        Glide.with(activity)
                .load(url)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .listener(new RequestListener<String, GlideDrawable>()
                {
                  @Override
                  public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource)
                  {
                    // A failed load clears the flag and rebuilds the rows, so the logo and the
                    // divider after it drop out of the drawer.
                    _showBrandImage = false;
                    updateList();
                    notifyDataSetChanged();
                    // Returning false leaves Glide's default handling of the result in place.
                    return false;
                  }

                  @Override
                  public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource)
                  {
                    return false;
                  }
                }).into(_brandImage);
      }
    });
  }

  // Replace the contents of a view (invoked by the layout manager)
  @Override
  public void onBindViewHolder(DrawerItemHolder holder, int pos) {
    DrawerMenuItem item = _drawerItems.get(pos);

    holder.bindMenuItem(item);
  }

  // Return the size of your dataset (invoked by the layout manager)
  @Override
  public int getItemCount() {
    return _drawerItems.size();
  }

  /**
   * The selection is set on the calling thread, while the repaint is posted to the UI thread.
   * Nothing happens without a context or with a shell collection.
   */
  private void updateSelection()
  {
    if (_collectionContext != null && !_collectionContext.getDrawerCollection().isShell())
    {
      CollectionElement focusedElement = _collectionContext.getCollectionElementInFocus();
      _selector.setSelection(focusedElement);
      _threadUtils.runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          notifyDataSetChanged();
        }
      });
    }
  }

  /**
   * Returns the adapter position of the selected element by equality with each collection row's
   * extra, or -1 when nothing is selected or the selection is not listed. For example, with a logo
   * and its divider first, the first element row is position 2.
   */
  public int getSelectedIndex()
  {
    CollectionElement selection = _selector.getSelection();
    if (selection != null)
    {
      int i = 0;
      for (DrawerMenuItem item : _drawerItems)
      {
        if (item.type.equals(DrawerMenuItem.ItemType.COLLECTION_ELEMENT) && item.extra.equals(selection))
        {
          return i;
        }
        ++i;
      }
    }
    return -1;
  }

  @Override
  public int getItemViewType(int position) {
    DrawerMenuItem item = _drawerItems.get(position);
    // Must agree with the branches of onCreateViewHolder. Sign-in, settings and element rows all
    // share the text layout, type 0.
    switch(item.type) {
      case DIVIDER:
        return 1;
      case BRANDING_IMAGE:
        return 2;
      default:
        return 0;
    }
  }

  /**
   * Public entry point for callers that want paging resumed, for example after the drawer is
   * shown.
   */
  public void updateIfNeeded()
  {
    loadMoreElementsIfNecessary();
  }

  /**
   * Each load that ends COMPLETED triggers another check. Pages therefore keep loading until the
   * chunk is complete, a load ends in another state, or loadMoreElements returns null.
   */
  private void loadMoreElementsIfNecessary() {
    if (_collectionContext != null) {
      final Collection drawerCollection = _collectionContext.getDrawerCollection();
      final ISignalingPagedChunk elements = drawerCollection.getLeadingChunk();
      if (elements != null && !elements.isComplete() && _isLoadMoreRequested.compareAndSet(false, true)) {
        _executor.execute(new Runnable() {
          @Override
          public void run() {
            final CollectionLoadMoreElementsOperation op = drawerCollection.loadMoreElements(elements, ISignalingPagedChunk.LoadMoreOption.NEXT);
            if (op != null) {
              try {
                op.waitForCompletion();
              } catch(OperationException e) {
                DpsLog.w(DpsLogCategory.BROWSE_VIEW, e, "DRAWER Load more operation exception.");
              } catch(InterruptedException e) {
                DpsLog.w(DpsLogCategory.BROWSE_VIEW, e, "DRAWER Load more operation interrupted.");
                return;
              } finally {
                // The flag is released before the re-check so that the recursive call can claim it
                // again.
                _isLoadMoreRequested.set(false);
                if (op.getState() == OperationState.COMPLETED) {
                  loadMoreElementsIfNecessary();
                }
              }
            } else {
              // No operation was started, so the flag is released and a later call may try again.
              _isLoadMoreRequested.set(false);
            }
          }
        });
      }
    }
  }
}
