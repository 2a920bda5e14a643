package com.renvinia.stubs.billing;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the store's billing service, which cannot be reached here. It answers as the store
 * would for a user who has paid for nothing: no product is owned and every purchase ends unpaid.
 * Only a test's own call to {@link #setOwnedProductsForTest(List)} makes a product owned.
 */
public final class BillingStandIn {

    private static final List<String> ownedProductIds = new ArrayList<>();

    private BillingStandIn() {
    }

    /** Product ids the user owns. */
    public static synchronized List<String> queryPurchases() {
        return new ArrayList<>(ownedProductIds);
    }

    /** Starts the purchase of productId; answers whether it was paid, which it never is. */
    public static boolean launchPurchase(String productId) {
        return false;
    }

    /** For tests only: replaces the owned product ids. */
    public static synchronized void setOwnedProductsForTest(List<String> productIds) {
        ownedProductIds.clear();
        ownedProductIds.addAll(productIds);
    }
}
