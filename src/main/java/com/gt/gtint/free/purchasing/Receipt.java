/*
 * Plain holder of three public, mutable strings set by the constructor; nothing checks them, so
 * any of them may be null.
 */
package com.gt.gtint.free.purchasing;

/**
 * A store purchase of one product, as the entitlement server needs it to validate the purchase:
 * the store's purchase data and its signature.
 */
public class Receipt
{
    public String productId = null;
    public String purchaseData = null;
    public String signature = null;

    public Receipt(String productId, String purchaseData, String signature)
    {
        this.productId = productId;
        this.purchaseData = purchaseData;
        this.signature = signature;
    }
}
