/*
 * Immutable holder for the item type used to query purchases; the constructor rejects a null type
 * but accepts any other string.
 */
package com.solsalor.ddpx.model.params;

import java.util.Objects;

/**
 * Query purchases params.
 */
public class QueryPurchasesParams {

    private final String itemType;

    public QueryPurchasesParams(String itemType) {
        Objects.requireNonNull(itemType, "itemType cannot be null");
        this.itemType = itemType;
    }

    public String getItemType() {
        return itemType;
    }
}
