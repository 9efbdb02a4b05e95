/*
 * Feeds the offer list for one content element into a RecyclerView. It starts with the offers the
 * entitlement service already has for that element, and setOffers replaces the list and refreshes
 * it. Each bind fills a row's title, description and price, applies paywall styling, and passes
 * the offer, element, gesture mode and executor to the row's OfferItemView.
 */
package com.gt.gtint.free.collectionview.paywall;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Strings;
import com.gt.gtint.free.R;
import com.gt.gtint.free.chrome.ChromeCustomization;
import com.gt.gtint.free.chrome.ChromeTextView;
import com.gt.gtint.free.chrome.ChromeViewType;
import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.entitlement.EntitlementService;
import com.gt.gtint.free.entitlement.Offer;
import com.gt.gtint.free.model.ContentElement;
import com.gt.gtint.free.utils.concurrent.BackgroundExecutor;

import java.util.List;

/**
 * Adapts a list of offers to an offer view.
 */
public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.OffersViewHolder> {
    private List<Offer> _offers = null;
    private final ContentElement _element;
    private final boolean _customGesturesEnabled;
    private final BackgroundExecutor _executor;
    private ChromeCustomization _chromeCustomization;

    /**
     * Initializes the offers adapter with a content element.
     */
    public OffersAdapter(ContentElement element, boolean customGesturesEnabled, EntitlementService entitlementService,
                         BackgroundExecutor executor, ChromeCustomization chromeCustomization) {
        _element = element;
        _customGesturesEnabled = customGesturesEnabled;
        _executor = executor;
        // The list may be null; getItemCount then returns 0 and no rows are bound.
        _offers = entitlementService.getExistingOffers(_element);

        _chromeCustomization = chromeCustomization;
    }

    public void setOffers(List<Offer> offers) {
        _offers = offers;
        // Redraws every row rather than diffing, which is why a shorter list can never leave old
        // offers showing.
        notifyDataSetChanged();
    }

    @Override
    public OffersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_offers_item, parent, false);
        return new OffersViewHolder(view);
    }


    @Override
    public void onBindViewHolder(OffersViewHolder offersViewHolder, int position) {
        // Clear the views if the offer does not exist.
        if (_offers == null || position >= _offers.size()) {
            offersViewHolder.titleView.setText(null);
            offersViewHolder.descriptionView.setVisibility(View.GONE);
            offersViewHolder.priceView.setText(null);
            // Reached if the list was replaced or set to null after the count was read. For
            // example, with 3 offers, position 3 clears the row instead of throwing.
            DpsLog.e(DpsLogCategory.OFFERS, "Offer does not exist for position %d", position);
            return;
        }

        final Offer offer = _offers.get(position);
        offersViewHolder.titleView.setText(offer.label);
        // A null or empty description hides the field; for example, "" gives GONE. setText still
        // runs so the view never keeps stale text.
        offersViewHolder.descriptionView.setVisibility(Strings.isNullOrEmpty(offer.description) ? View.GONE : View.VISIBLE);
        offersViewHolder.descriptionView.setText(offer.description);
        offersViewHolder.priceView.setText(offer.price);

        // Runs on every bind, so recycled holders are registered again for paywall styling. The
        // row is then re-initialised with this offer.
        _chromeCustomization.registerViews(ChromeViewType.PAYWALL_STYLE,
                offersViewHolder.titleView,
                offersViewHolder.descriptionView,
                offersViewHolder.priceView);

        ((OfferItemView)offersViewHolder.itemView).init(_element, offer, _customGesturesEnabled, _executor);
    }

    @Override
    public int getItemCount() {
        return _offers == null ? 0 : _offers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so a single constant view type is enough.
        return 1;
    }

    public static class OffersViewHolder extends RecyclerView.ViewHolder {

        public final ChromeTextView titleView;
        public final ChromeTextView descriptionView;
        public final ChromeTextView priceView;

        public OffersViewHolder(View view) {
            super(view);
            // The casts assume the row layout contains these three ids as ChromeTextViews.
            titleView = (ChromeTextView)view.findViewById(R.id.offers_item_title);
            descriptionView = (ChromeTextView)view.findViewById(R.id.offers_item_description);
            priceView = (ChromeTextView)view.findViewById(R.id.offers_item_price);
        }
    }
}
