/*
 * String keys for the fields of a purchase record, held as constants in an abstract class; ITEM_ID
 * and DATA have the same values as in SkuDetailsKeys.
 */
package com.solsalor.billing;

public abstract class PurchaseKeys {
    public static final String ITEM_ID = "itemId";
    public static final String PURCHASE_TOKEN = "purchaseToken";
    public static final String DEVELOPER_PAYLOAD = "developerPayload";
    public static final String PURCHASE_TIME = "purchaseTime";
    public static final String PURCHASE_STATE = "purchaseState";
    public static final String DATA = "data";
    public static final String SIGNATURE = "signature";
    public static final String PURCHASE_JSON = "purchaseJson";
    public static final String ORDER_ID = "orderId";
    public static final String PROVIDER = "provider";
}
