/*
 * Plain data holder for one paywall offer: four public string fields, all null until set.
 */
package com.gt.gtint.free.entitlement;

/**
 * One purchase offer shown on the paywall; id is the product id handed to the purchase.
 */
public class Offer
{
    public String id = null;
    public String label = null;
    public String description = null;
    public String price = null;
}
