/*
 * Client side of the billing Binder interface: each method packs its arguments into pooled
 * Parcels, sends them to the remote binder under a fixed transaction code and unpacks the reply.
 * Every call keeps the same order: interface token, arguments in exactly the order
 * BillingServiceStub reads them, a blocking transact, then readException before any result is
 * read. Both parcels are recycled in a finally block, so they go back to the pool even when the
 * call throws.
 */
package com.solsalor.billing;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

class BillingServiceProxy implements BillingService {

    /**
     * Binder handed in by BillingServiceStub.asInterface when the service is not local; every call
     * goes through it.
     */
    private IBinder remote;

    BillingServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    public String getInterfaceDescriptor() {
        return DESCRIPTOR;
    }

    @Override
    public Bundle init(String appToken, Bundle params) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        Bundle result;
        try {
            // Must come first: the stub calls enforceInterface on it and rejects a call whose
            // token does not match DESCRIPTOR.
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(appToken);
            // Written with Utils and read back by the stub with Utils.readParcelable, so the two
            // helpers must stay paired.
            Utils.writeParcelable(data, params, 0);
            // Flag 0 makes this a synchronous call, so the thread waits here until the remote side
            // has filled reply.
            remote.transact(BillingServiceStub.TRANSACTION_INIT, data, reply, 0);
            // Rethrows here any exception the remote side reported in the reply header, before the
            // result is read.
            reply.readException();
            result = Utils.readParcelable(reply, Bundle.CREATOR);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public Bundle getPurchases(String itemType, String appToken) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        Bundle result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(itemType);
            data.writeString(appToken);
            remote.transact(BillingServiceStub.TRANSACTION_GET_PURCHASES, data, reply, 0);
            reply.readException();
            result = Utils.readParcelable(reply, Bundle.CREATOR);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public Bundle getItemDetails(String itemType, List<String> itemIds, String appToken) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        Bundle result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(itemType);
            // The stub reads this with createStringArrayList, which rebuilds the list in the same
            // order.
            data.writeStringList(itemIds);
            data.writeString(appToken);
            remote.transact(BillingServiceStub.TRANSACTION_GET_ITEM_DETAILS, data, reply, 0);
            reply.readException();
            result = Utils.readParcelable(reply, Bundle.CREATOR);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public void consumePurchase(String purchaseToken, String appToken) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(purchaseToken);
            data.writeString(appToken);
            remote.transact(BillingServiceStub.TRANSACTION_CONSUME_PURCHASE, data, reply, 0);
            // Nothing is read after the exception header, since the stub writes no result for this
            // call.
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public Intent getBuyIntent(String itemId, String itemType, String developerPayload, String appToken) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        Intent result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // Four strings in this order. The stub maps them by position only.
            data.writeString(itemId);
            data.writeString(itemType);
            data.writeString(developerPayload);
            data.writeString(appToken);
            remote.transact(BillingServiceStub.TRANSACTION_GET_BUY_INTENT, data, reply, 0);
            reply.readException();
            result = Utils.readParcelable(reply, Intent.CREATOR);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }
}
