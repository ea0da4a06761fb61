// Stand-in for the tester app's billing service (package com.solsalor.fdktester, action
// com.solsalor.testapp.CoreService_v4): serves the TesterStore binder as another process would.
package com.solsalor.fdktester;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class TesterService extends Service {

    private static final TesterStore STORE = new TesterStore();

    /**
     * Has no local interface, so the client talks to it through parcels, as across processes.
     */
    private final IBinder binder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return STORE.transact(code, data, reply, flags);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
