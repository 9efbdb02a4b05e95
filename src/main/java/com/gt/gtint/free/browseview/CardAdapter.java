package com.gt.gtint.free.browseview;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.gt.gtint.free.browseview.view.BrowseView;
import com.gt.gtint.free.browseview.view.CardView;
import com.gt.gtint.free.browseview.view.HtmlCardView;
import com.gt.gtint.free.browseview.view.ImageCardView;
import com.gt.gtint.free.collectionview.CollectionContext;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.model.Card;
import com.gt.gtint.free.model.CardMatrix;
import com.gt.gtint.free.model.Collection;
import com.gt.gtint.free.model.ContentElement;
import com.gt.gtint.free.model.DistilledCardTemplate;
import com.gt.gtint.free.model.DynamicBanner;
import com.gt.gtint.free.model.joins.CollectionElement;
import com.gt.gtint.free.signal.Signal;
import com.gt.gtint.free.utils.concurrent.ThreadUtils;
import com.gt.gtint.free.utils.factories.ViewFactory;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The CardAdapter provides cells for each of the Cards on the screen.
 */
public class CardAdapter extends RecyclerView.Adapter<CardAdapter.ViewHolder> {

    /**
     * Holds view holders weakly so that recycled or dropped holders can be collected.
     * destroyAdapter uses this set to clear their cards.
     */
    private final Set<ViewHolder> _viewHolders;
    private final ViewFactory _viewFactory;
    private final ThreadUtils _threadUtils;
    private final CollectionContext _collectionContext;
    private final Collection _collection;
    private final CardMatrix _cardMatrix;
    private final CollectionElement _collectionElement;

    /**
     * The number of cards the adapter has reported so far. It can lag behind the matrix until the
     * insert handler runs on the UI thread.
     */
    private int _count = 0;
    private SparseArray<DistilledCardTemplate> _distilledTemplates = null;
    private boolean _isDestroyed = false;


    /**
     * Creates a new CardAdapter using the provided data.
     * @param cardMatrix Contains the card data to display.
     * @param collectionContext Identifies the place in the navigation tree that this collection is at.
     * @param collectionElement Identifies the collection represented by this collectionElement.
     * @param collection Identifies the collection contained by the collectionElement.
     * @param threadUtils Provides a way to interact with different threads.
     * @param viewFactory Provides a way to create new views.
     */
    public CardAdapter(CardMatrix cardMatrix, final CollectionContext collectionContext, CollectionElement collectionElement, Collection collection, ThreadUtils threadUtils, ViewFactory viewFactory) {

        // Create our set of viewHolders using weak references.
        _viewHolders = Collections.newSetFromMap(new WeakHashMap<ViewHolder, Boolean>());

        // Every other method reads the matrix without a null check, so it is rejected here.
        if (cardMatrix == null) {
            throw new IllegalArgumentException("The CardMatrix provided to the CardAdapter cannot be null");
        }

        _cardMatrix = cardMatrix;
        _collectionContext = collectionContext;
        _collectionElement = collectionElement;
        _collection = collection;
        _threadUtils = threadUtils;
        _viewFactory = viewFactory;

        // Figure out the initial size of the card matrix.
        _count = _cardMatrix.getCount();

        // Add a handler for cardInserted in the CardMatrix.
        _cardMatrix.getCardsAddedSignal().add(_cardsInsertedHandler);
    }


    /**
     * Event handler for when cards are inserted into the CardMatrix.
     */
    private final Signal.Handler<Integer> _cardsInsertedHandler = new Signal.Handler<Integer>() {
        @Override
        public void onDispatch(final Integer data) {

            // Update on the UI thread.
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Notify the adapter that cards were inserted.
                    for (int i = _count; i <= data; i++){
                        notifyItemInserted(i);
                    }

                    // Update the number of cards we have in the collection.
                    _count = _cardMatrix.getCount();
                }
            });
        }
    };


    /**
     * Sets the SparseArray of templates for the Cards in this collection.
     * @param distilledTemplates An Array of DistilledCardTemplates.
     */
    public void setDistilledTemplates(SparseArray<DistilledCardTemplate> distilledTemplates) {
        _distilledTemplates = distilledTemplates;
    }


    /**
     * Returns a CardMatrix instance that provides the base data for this adapter.
     */
    public CardMatrix getCardMatrix() {
        return _cardMatrix;
    }


    /**
     * Use this method to tie up any loose ends in an adapter before it goes away.
     * After calling this method, do not expect to be able to perform any more operations on this CardAdapter
     * since most of the work has been disconnected.
     */
    public void destroyAdapter() {

        // Indicate that the adapter should not be used since its data has been destroyed.
        _isDestroyed = true;

        // Remove the _card data associated with all ViewHolders so that the memory is freed & the Views don't
        // reference invalid data.
        for (ViewHolder viewHolder : _viewHolders) {
            // Only CardView holders carry a card. The spinning-wheel view is skipped.
            if (viewHolder != null && viewHolder.itemView instanceof CardView) {
                ((CardView)viewHolder.itemView).setCard(null);
            }
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A destroyed adapter still creates holders. This only logs the misuse.
        if (_isDestroyed) {
            DpsLog.e(DpsLogCategory.BROWSE_VIEW, "Adapter is destroyed. We should not be creating new view holders.");
        }

        ViewHolder viewHolder = null;

        // This dispatch must mirror the encoding in getItemViewType: a value of 0 or more is a
        // template index, -1 is the spinning wheel, and -2 or lower is a banner.
        if (viewType >= 0) { // if it's a regular card
            ImageCardView view = _viewFactory.createImageCardView(parent);
            // Throws if setDistilledTemplates has not been called before the first holder is
            // created.
            DistilledCardTemplate distilledTemplate = _distilledTemplates.get(viewType);
            if(null != distilledTemplate) {
                view.setDistilledTemplate(distilledTemplate);
            } else {
                DpsLog.e(DpsLogCategory.BROWSE_VIEW, "Unknown viewType specified: %d, %s", viewType, _collection.getName());
            }
            viewHolder = new ViewHolder(view);

        } else if (viewType == -1) { // if it's a 'spin wheel' type
            View view = _viewFactory.createSpinningWheelCardView(parent);
            viewHolder = new ViewHolder(view);

        } else if (viewType <= -2) { // if it's a banner card
            // The parent is cast to BrowseView, so banner cards can only be hosted by a
            // BrowseView.
            HtmlCardView view = _viewFactory.createHtmlCardView((BrowseView)parent);

            // Banner view types are encoded as -index - 2, so decode the template index accordingly.
            DistilledCardTemplate distilledTemplate = _distilledTemplates.get(-viewType - 2);
            if(null != distilledTemplate) {
                view.setDistilledTemplate(distilledTemplate);
            } else {
                DpsLog.e(DpsLogCategory.BROWSE_VIEW, "Unknown ViewType specified: " + viewType);
            }
            viewHolder = new ViewHolder(view);
        }
        // Registered so destroyAdapter can later detach the card from this view.
        _viewHolders.add(viewHolder);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        if (_isDestroyed) {
            DpsLog.e(DpsLogCategory.BROWSE_VIEW, "Adapter is destroyed. We should not be binding data.");
        }

        // Perform bounds checking to ensure that the item we are pulling is really available.
        if (position < _cardMatrix.getCount()){
            Card c = _cardMatrix.get(position);

            if (viewHolder.itemView instanceof CardView) {
                CardView cv = (CardView)viewHolder.itemView;
                // The parent element and context are set before the card.
                cv.setParentCollectionElement(_collectionElement);
                cv.setCollectionContext(_collectionContext);
                cv.setCard(c);
            }
        }
    }


    @Override
    public int getItemCount() {
        // For example, 10 cards give 11 items, and position 10 is the spinning wheel.
        return _count + 1; // add 1 for the 'spin wheel' item
    }


    public CollectionElement getCollectionElement() { return _collectionElement; }
    public Collection getCollection() { return _collection; }


    @Override
    public int getItemViewType(int position) {

        // Here we return the template index for regular cards, -1 for 'spin wheel' type, and negative numbers
        // less than -1 for banner cards.
        if (_cardMatrix != null) {
            int viewType;

            // Compares against the live matrix count, not _count. Before the insert handler
            // catches up, the wheel position can differ from getItemCount() - 1.
            if (position == _cardMatrix.getCount()) {
                // the Last item is a 'spin wheel' thing
                viewType = -1;
            } else {
                ContentElement<?> contentElement = _cardMatrix.get(position).getContentElement();
                if (contentElement instanceof DynamicBanner) {
                    // Template index 0 becomes -2 and index 3 becomes -5, which keeps banners
                    // clear of -1 and of the regular indexes. onCreateViewHolder reverses this:
                    // -(-5) - 2 = 3.
                    viewType = -_cardMatrix.get(position).getTemplate().getIndex() - 2;
                } else {
                    viewType = _cardMatrix.get(position).getTemplate().getIndex();
                }
            }

            return viewType;
        }

        // Not reachable in practice, because the constructor rejects a null matrix.
        return Integer.MIN_VALUE;
    }


    /**
     * The ViewHolder is the basic item in the RecyclerView.Adapter that allows us to work with Views we get
     * back from our Adapter (CardAdapter). In particular, it is used within the Adapter methods onCreateViewHolder,
     * onBindViewHolder, getItemCount and getItemViewType.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
        }
    }
}
