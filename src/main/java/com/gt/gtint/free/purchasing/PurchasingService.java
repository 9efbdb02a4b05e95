/*
 * Keeps one configurable store answer and one receipt, guarded by the instance lock, and derives
 * both purchase results and the receipt list from them. purchase returns the answer, with the
 * receipt attached only for OK. getReceipts lists the receipt for any answer except
 * BILLING_UNAVAILABLE. cancelPurchases and handleActivityResult do nothing. Being a singleton, an
 * answer set once applies to every later caller.
 */
package com.gt.gtint.free.purchasing;

/*
 * Stand-in for the store billing service (the "GooglePlay" marketplace). The store's in-app billing
 * is not part of this build, so this service answers "unpaid": no purchase goes through
 * (BILLING_UNAVAILABLE) and the store holds no receipts. Nothing in the app changes that; only a
 * test's own call to the package-private setStoreAnswer can.
 */

import android.content.Intent;

import com.gt.gtint.free.debug.log.DpsLog;
import com.gt.gtint.free.debug.log.DpsLogCategory;
import com.gt.gtint.free.utils.DpsActivity;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Purchases products through the store and lists the store's receipts (stand-in, see above).
 */
@Singleton
public class PurchasingService
{
    /**
     * The store's answers to a purchase.
     */
    public enum Response
    {
        OK,
        ITEM_ALREADY_OWNED,
        BILLING_UNAVAILABLE
    }

    /**
     * The outcome of one purchase; the receipt is set for OK.
     */
    public static class PurchaseResponse
    {
        /**
         * Public and mutable; as built by purchase, receipt is null for every response except OK.
         */
        public Response response;
        public Receipt receipt;

        public PurchaseResponse(Response response, Receipt receipt)
        {
            this.response = response;
            this.receipt = receipt;
        }
    }

    /**
     * Starts at BILLING_UNAVAILABLE with no receipt, so until setStoreAnswer runs, purchase
     * returns BILLING_UNAVAILABLE with a null receipt and getReceipts returns an empty list.
     */
    private Response _storeResponse = Response.BILLING_UNAVAILABLE;
    private Receipt _storeReceipt = null;

    @Inject
    public PurchasingService()
    {
    }

    /**
     * Buys the product; blocks until the store answers. Without a store this is BILLING_UNAVAILABLE.
     */
    public synchronized PurchaseResponse purchase(DpsActivity activity, String productId)
    {
        // Synchronized with setStoreAnswer, so the answer and receipt read here come from the same
        // call.
        DpsLog.d(DpsLogCategory.PURCHASING, "Purchase of %s: %s", productId, _storeResponse);
        // With answer ITEM_ALREADY_OWNED and receipt R, this returns ITEM_ALREADY_OWNED with a
        // null receipt, while getReceipts still lists R.
        return new PurchaseResponse(_storeResponse, _storeResponse == Response.OK ? _storeReceipt : null);
    }

    /**
     * The receipts of the products the store says are owned; none without a store.
     */
    public synchronized List<Receipt> getReceipts()
    {
        List<Receipt> receipts = new ArrayList<Receipt>();
        // A null receipt is never listed, even when the answer is OK.
        if (_storeReceipt != null && _storeResponse != Response.BILLING_UNAVAILABLE)
        {
            receipts.add(_storeReceipt);
        }
        return receipts;
    }

    /**
     * Drops the purchases in progress; none are ever pending here.
     */
    public void cancelPurchases()
    {
    }

    /**
     * Receives the activity results of the store's purchase screens; this stand-in starts none.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    /**
     * For tests only: what the store answers from now on. With OK the purchase carries the receipt,
     * and with OK or ITEM_ALREADY_OWNED the receipt is listed by getReceipts.
     */
    synchronized void setStoreAnswer(Response response, Receipt receipt)
    {
        _storeResponse = response;
        _storeReceipt = receipt;
    }
}
