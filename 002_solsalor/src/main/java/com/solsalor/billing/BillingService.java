package com.solsalor.billing;

import android.content.Intent;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface BillingService extends IInterface {

    /**
     * Binder interface token. The stub and the proxy must share it, or enforceInterface rejects
     * every call.
     */
    String DESCRIPTOR = "com.solsalor.ddpx.FDKTestBillingService";

    Bundle init(String packageName, Bundle params) throws RemoteException;

    Bundle getPurchases(String packageName, String type) throws RemoteException;

    /**
     * Arguments travel in declaration order, and the stub reads them back by position.
     */
    Bundle getItemDetails(String packageName, List<String> packageNames, String type) throws RemoteException;

    void consumePurchase(String sku, String purchaseToken) throws RemoteException;

    Intent getBuyIntent(String packageValue, String devPayloadExtras, String currencyVal, String priceValue) throws RemoteException;
}
