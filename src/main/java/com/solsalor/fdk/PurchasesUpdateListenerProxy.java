/*
 * Forwards purchase updates to whichever listener was set last; FlexionBridge gives this one
 * instance to the billing service so its target can change later.
 */
package com.solsalor.fdk;

import com.solsalor.ddpx.listener.PurchasesUpdateListener;
import com.solsalor.ddpx.model.BillingResult;
import com.solsalor.ddpx.model.Purchase;

/**
 * A proxy used to assign the listener to the billing services.
 */
class PurchasesUpdateListenerProxy implements PurchasesUpdateListener {

    private volatile PurchasesUpdateListener purchasesUpdateListener;

    public void setPurchasesUpdateListener(PurchasesUpdateListener purchasesUpdateListener) {
        this.purchasesUpdateListener = purchasesUpdateListener;
    }

    @Override
    public void onPurchasesUpdated(final BillingResult billingResult, final Purchase purchase) {
        // The volatile field is read once, so the check and the call use the same listener even if
        // it is replaced meanwhile.
        PurchasesUpdateListener purchasesUpdateListener = this.purchasesUpdateListener;
        if (purchasesUpdateListener == null) {
            throw new IllegalStateException("No listener set for onPurchasesUpdated");
        }
        purchasesUpdateListener.onPurchasesUpdated(billingResult, purchase);
    }
}
