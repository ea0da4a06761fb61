package com.solsalor.ddpx.service;

import android.app.Activity;
import android.content.Context;

import com.solsalor.ddpx.listener.ConnectionStateListener;
import com.solsalor.ddpx.listener.ConsumeAsyncListener;
import com.solsalor.ddpx.listener.QueryProductDetailsResultListener;
import com.solsalor.ddpx.listener.QueryPurchasesAsyncListener;
import com.solsalor.ddpx.model.BillingResult;
import com.solsalor.ddpx.model.params.BillingFlowParams;
import com.solsalor.ddpx.model.params.ConsumeParams;
import com.solsalor.ddpx.model.params.ProductDetailsParams;
import com.solsalor.ddpx.model.params.QueryPurchasesParams;

/**
 * Instances come from FLX.createBillingService, which wires in the PurchasesUpdateListener given
 * there. The first instance created is cached and returned by every later call. launchBillingFlow
 * reports only whether the flow launched; the async methods report through their listener
 * arguments.
 */
public interface BillingService {

    /**
     * startConnection registers a ConnectionStateListener to the Billing Service.
     * The ConnectionStateListener determines the connection state between the client and the Billing Service.
     *
     * @param context the context
     * @param connectionStateListener the connection state listener to be registered
     */
    void startConnection(Context context, ConnectionStateListener connectionStateListener);

    /**
     * Returns the readiness state of the billing service
     *
     * @return boolean result indicating whether the service is ready to accept requests
     */
    boolean isReady();

    /**
     * Launches the Billing Flow which results in a purchase of a product
     *
     * @param activity the activity
     * @param launchBillingFlowParams the params to launch the billing flow
     * @return billing result indicating the success of the launch of the billing flow
     */
    BillingResult launchBillingFlow(Activity activity, BillingFlowParams launchBillingFlowParams);

    /**
     * Query purchases made by the user
     *
     * @param queryPurchasesParams the parameters for which to fetch purchases
     * @param listener the listener for the async result
     */
    void queryPurchasesAsync(QueryPurchasesParams queryPurchasesParams, QueryPurchasesAsyncListener listener);

    /**
     * Consume a product
     *
     * @param consumeParams the parameters for consumption
     * @param listener the listener for the async consumption result
     */
    void consumeAsync(ConsumeParams consumeParams, ConsumeAsyncListener listener);

    /**
     * Query product details
     *
     * @param productDetailsParams the parameters for the product details query
     * @param listener the listener for the async query result
     */
    void queryProductDetailsAsync(ProductDetailsParams productDetailsParams, QueryProductDetailsResultListener listener);
}
