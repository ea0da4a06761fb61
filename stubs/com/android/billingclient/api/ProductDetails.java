// Stand-in for Play Billing's ProductDetails: one price, as a one-time offer or a one-phase subscription offer.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class ProductDetails {
    private final String productId;
    private final String productType;
    private final String title;
    private final String description;
    private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;
    private final List<SubscriptionOfferDetails> subscriptionOfferDetails;

    public ProductDetails(String productId, String productType, String title, String description,
                          long priceAmountMicros, String priceCurrencyCode, String formattedPrice) {
        this.productId = productId;
        this.productType = productType;
        this.title = title;
        this.description = description;
        PricingPhase phase = new PricingPhase(priceAmountMicros, priceCurrencyCode, formattedPrice);
        // Each subscription gets exactly one offer, whose token is the product id plus ":offer",
        // with one pricing phase; Play Billing subscriptions can carry several offers and phases,
        // such as a trial before the recurring price.
        if (BillingClient.ProductType.SUBS.equals(productType)) {
            oneTimePurchaseOfferDetails = null;
            subscriptionOfferDetails = Collections.singletonList(
                    new SubscriptionOfferDetails(productId + ":offer", new PricingPhases(Collections.singletonList(phase))));
        } else {
            oneTimePurchaseOfferDetails = new OneTimePurchaseOfferDetails(phase);
            subscriptionOfferDetails = null;
        }
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    public static class OneTimePurchaseOfferDetails {
        private final PricingPhase price;

        OneTimePurchaseOfferDetails(PricingPhase price) {
            this.price = price;
        }

        public long getPriceAmountMicros() {
            return price.getPriceAmountMicros();
        }

        public String getPriceCurrencyCode() {
            return price.getPriceCurrencyCode();
        }

        public String getFormattedPrice() {
            return price.getFormattedPrice();
        }
    }

    public static class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhases pricingPhases) {
            this.offerToken = offerToken;
            this.pricingPhases = pricingPhases;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static class PricingPhase {
        private final long priceAmountMicros;
        private final String priceCurrencyCode;
        private final String formattedPrice;

        PricingPhase(long priceAmountMicros, String priceCurrencyCode, String formattedPrice) {
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
            this.formattedPrice = formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
