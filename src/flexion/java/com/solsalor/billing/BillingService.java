/*
 * Declares the five Binder billing calls, each carrying an app token, which BillingServiceProxy
 * encodes and BillingServiceStub decodes.
 */
package com.solsalor.billing;

import android.content.Intent;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface BillingService extends IInterface {

    /**
     * Interface token that the proxy writes first and the stub checks, so both ends must use the
     * same string.
     */
    String DESCRIPTOR = "com.solsalor.ddpx.FDKTestBillingService";

    Bundle init(String appToken, Bundle params) throws RemoteException;

    Bundle getPurchases(String itemType, String appToken) throws RemoteException;

    Bundle getItemDetails(String itemType, List<String> itemIds, String appToken) throws RemoteException;

    void consumePurchase(String purchaseToken, String appToken) throws RemoteException;

    Intent getBuyIntent(String itemId, String itemType, String developerPayload, String appToken) throws RemoteException;
}
