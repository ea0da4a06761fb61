/*
 * A callback that receives a product query's BillingResult together with the list of
 * ProductDetails it returned.
 */
package com.solsalor.ddpx.listener;

import com.solsalor.ddpx.model.BillingResult;
import com.solsalor.ddpx.model.ProductDetails;

import java.util.List;

public interface QueryProductDetailsResultListener {
    void onQueryProductDetailsResult(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
