/*
 * Getters only: a product's id, type, price text, amount, currency, title and description.
 */
package com.solsalor.ddpx.model;

public interface ProductDetails {

    String getId();

    String getType();

    String getPrice();

    Long getPriceAmountMicros();

    String getPriceCurrencyCode();

    String getTitle();

    String getDescription();

}
