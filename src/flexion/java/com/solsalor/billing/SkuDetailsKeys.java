/*
 * String keys for the fields of an item's details, such as title, price, price in micros and
 * currency code.
 */
package com.solsalor.billing;

public abstract class SkuDetailsKeys {
    public static final String ITEM_ID = "itemId";
    public static final String ITEM_TYPE = "itemType";
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";
    public static final String PRICE = "price";
    public static final String PRICE_AMOUNT_MICROS = "priceAmountInMicros";
    public static final String CURRENCY_CODE = "currencyCode";
    public static final String DATA = "data";
}
