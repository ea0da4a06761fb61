/*
 * Server side of the billing Binder interface: a concrete subclass supplies the five methods, and
 * onTransact decodes each incoming call, runs it and writes the result. asInterface is the entry
 * point for callers, giving the local object directly when it is in the same process and a
 * BillingServiceProxy otherwise. Arguments are read in the order the proxy writes them, and the
 * transaction codes are shared with the proxy.
 */
package com.solsalor.billing;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public abstract class BillingServiceStub extends Binder implements BillingService {

    /**
     * Codes shared with BillingServiceProxy; changing their order or offsets breaks calls unless
     * both sides change together.
     */
    static final int TRANSACTION_INIT = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_GET_PURCHASES = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_GET_ITEM_DETAILS = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_CONSUME_PURCHASE = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_GET_BUY_INTENT = IBinder.FIRST_CALL_TRANSACTION + 4;

    public BillingServiceStub() {
        // Registers this object under DESCRIPTOR so queryLocalInterface in asInterface can return
        // it without a proxy.
        this.attachInterface(this, DESCRIPTOR);
    }

    public static BillingService asInterface(IBinder service) {
        // A null binder gives null, so callers must check the result.
        if (service == null) {
            return null;
        }
        IInterface i = service.queryLocalInterface(DESCRIPTOR);
        if (i != null && i instanceof BillingService) {
            return (BillingService) i;
        } else {
            return new BillingServiceProxy(service);
        }
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {

        // Only user call codes are checked; system codes such as INTERFACE_TRANSACTION carry no
        // interface token.
        if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
            data.enforceInterface(DESCRIPTOR);
        }

        switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            case TRANSACTION_INIT: {
                // Java evaluates arguments left to right, so these reads follow the proxy's write
                // order: app token, then params.
                Bundle _result = this.init(data.readString(), Utils.readParcelable(data, Bundle.CREATOR));
                // The reply must start with the exception header that the proxy's readException
                // consumes, so this comes before the result.
                reply.writeNoException();
                Utils.writeParcelable(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                return true;
            }

            case TRANSACTION_GET_PURCHASES: {
                Bundle _result = this.getPurchases(data.readString(), data.readString());
                reply.writeNoException();
                Utils.writeParcelable(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                return true;
            }

            case TRANSACTION_GET_ITEM_DETAILS: {
                Bundle _result = this.getItemDetails(data.readString(), data.createStringArrayList(), data.readString());
                reply.writeNoException();
                Utils.writeParcelable(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                return true;
            }

            case TRANSACTION_CONSUME_PURCHASE: {
                this.consumePurchase(data.readString(), data.readString());
                reply.writeNoException();
                return true;
            }

            case TRANSACTION_GET_BUY_INTENT: {
                Intent _result = this.getBuyIntent(data.readString(), data.readString(), data.readString(), data.readString());
                reply.writeNoException();
                Utils.writeParcelable(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                return true;
            }
        }

        // Codes not matched above fall through to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
