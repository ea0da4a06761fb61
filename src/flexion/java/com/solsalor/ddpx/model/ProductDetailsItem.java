/*
 * Immutable value object for one product's details: the constructor takes every field once and
 * each getter returns it unchanged to ProductDetails callers. Nothing is validated or parsed, so
 * null strings pass straight through.
 */
package com.solsalor.ddpx.model;

/**
 * Product details as reported by the tester app.
 */
public class ProductDetailsItem implements ProductDetails {

    private final String id;
    private final String type;
    private final String price;
    private final String title;
    private final String description;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    public ProductDetailsItem(String id, String type, String price, String title, String description,
                              long priceAmountMicros, String priceCurrencyCode) {
        this.id = id;
        this.type = type;
        this.price = price;
        this.title = title;
        this.description = description;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getPrice() {
        return price;
    }

    @Override
    public Long getPriceAmountMicros() {
        // The primitive field is boxed on return, so this getter never yields null even though its
        // declared type is Long.
        return priceAmountMicros;
    }

    @Override
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
