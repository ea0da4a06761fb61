package com.solsalor.ddpx.model.params;

import java.util.List;
import java.util.Objects;

/**
 * These parameters describe the product and its type
 * that needs to be queried to obtain its details.
 */
public class ProductDetailsParams {

    private final String productType;

    private final List<String> productIds;

    /**
     * Only nulls are rejected: productType is not checked against allowed values, and an empty
     * productIds list passes.
     */
    public ProductDetailsParams(String productType, List<String> productIds) {
        Objects.requireNonNull(productType, "productType cannot be null");
        Objects.requireNonNull(productIds, "the product id list cannot be null");
        this.productType = productType;
        // The caller's list is stored as passed, so later changes to it show through
        // getProductIds.
        this.productIds = productIds;
    }

    public List<String> getProductIds() {
        return productIds;
    }

    public String getProductType() {
        return productType;
    }

}
