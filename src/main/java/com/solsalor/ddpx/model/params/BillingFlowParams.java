package com.solsalor.ddpx.model.params;

import java.util.Objects;

/**
 * Launch billing flow parameters
 * itemType represents whether the item is an InApp item or a subscription and accepted values are only "inapp" and "subs"
 * developerPayload an optional argument for attaching arbitrary information to the purchase.
 */
public class BillingFlowParams {

    private String itemId;

    private String itemType;

    private String developerPayload;

    /**
     * Rejects a null itemId or itemType and any itemType other than "inapp" or "subs";
     * developerPayload may be null.
     */
    public BillingFlowParams(String itemId, String itemType, String developerPayload) {
        Objects.requireNonNull(itemId, "itemId cannot be null");
        Objects.requireNonNull(itemType, "itemType cannot be null");
        if (itemTypeIsNotSupported(itemType)) {
            throw new IllegalArgumentException("item type [" + itemType + "] is not supported");
        }
        this.itemId = itemId;
        this.itemType = itemType;
        this.developerPayload = developerPayload;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemType() {
        return itemType;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * The comparison is case-sensitive, so "INAPP" or "Subs" count as unsupported.
     */
    private boolean itemTypeIsNotSupported(String itemType) {
        return !("inapp".equals(itemType) || "subs".equals(itemType));
    }
}
