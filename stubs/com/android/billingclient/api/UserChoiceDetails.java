// Stand-in for Play Billing's UserChoiceDetails (alternative billing chosen by the user).
package com.android.billingclient.api;

import java.util.List;

/**
 * Returns constructor values as passed, null included; each Product holds only an id.
 */
public class UserChoiceDetails {
    private final String externalTransactionToken;
    private final String originalExternalTransactionId;
    private final List<Product> products;

    public UserChoiceDetails(String externalTransactionToken, String originalExternalTransactionId, List<Product> products) {
        this.externalTransactionToken = externalTransactionToken;
        this.originalExternalTransactionId = originalExternalTransactionId;
        this.products = products;
    }

    public String getExternalTransactionToken() {
        return externalTransactionToken;
    }

    public String getOriginalExternalTransactionId() {
        return originalExternalTransactionId;
    }

    public List<Product> getProducts() {
        return products;
    }

    public static class Product {
        private final String id;

        public Product(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
