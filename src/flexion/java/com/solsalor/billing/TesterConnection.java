/*
 * Single shared connection to the tester app's billing service. getRemoteService starts a
 * background bind and blocks until onServiceConnected stores the service, the tester app is found
 * missing or the timeout passes, then caches the service for later calls. onServiceDisconnected
 * clears the cache so the next call binds again, and notifies a registered listener once.
 */
package com.solsalor.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.widget.Toast;

import com.solsalor.ddpx.exception.ServiceConnectionException;
import com.solsalor.ddpx.listener.ConnectionStateListener;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import lombok.SneakyThrows;

public class TesterConnection implements ServiceConnection {

    private static final Logger LOG = new Logger(TesterConnection.class.getSimpleName());
    private static final TesterConnection INSTANCE = new TesterConnection();
    private static final int BIND_TIMEOUT_SECONDS = 60;

    /**
     * Replaced at the start of each bind attempt; onServiceConnected and the not-installed path
     * count down whichever latch is current.
     */
    private static CountDownLatch connectedLatch = new CountDownLatch(1);

    /**
     * Holds at most one listener, cleared after it is notified, so it must be registered again to
     * hear a later disconnect.
     */
    private final AtomicReference<ConnectionStateListener> stateListener = new AtomicReference<ConnectionStateListener>();
    private BillingService remoteService;

    private TesterConnection() {
    }

    private void bindToTesterService(final Context context) {
        Intent serviceIntent = new Intent(TesterAppInfo.SERVICE_ACTION);
        serviceIntent.setPackage(TesterAppInfo.TESTER_PACKAGE_NAME);

        Intent explicitIntent = convertImplicitIntentToExplicitIntent(serviceIntent, context);

        if (explicitIntent != null) {
            // A fresh random id is attached on every bind.
            explicitIntent.putExtra("clientSessionId", UUID.randomUUID().toString());
            LOG.info("Binding remote service...");
            // If no connection follows this call, nothing releases the latch and getRemoteService
            // waits the full 60 seconds.
            context.bindService(explicitIntent, INSTANCE, Context.BIND_AUTO_CREATE);
        } else {
            String text = "Tester app not installed, can't continue!";
            LOG.error(text);
            // Posted to the main thread because this runs on the background thread started in
            // getRemoteService.
            MainThread.post(() -> showNotInstalledToast(context));
            // Releases the waiter without a service, so getRemoteService fails at once instead of
            // timing out.
            connectedLatch.countDown();
        }
    }

    private static void showNotInstalledToast(Context context) {
        Toast.makeText(context, "Tester app not installed, can't continue!", Toast.LENGTH_LONG).show();
    }

    private void connectInBackground(final Context context) {
        bindToTesterService(context);
    }

    public static Intent convertImplicitIntentToExplicitIntent(Intent implicitIntent, Context context) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfoList = pm.queryIntentServices(implicitIntent, 0);

        // Zero matches or more than one both give null, which bindToTesterService treats as not
        // installed.
        if (resolveInfoList == null || resolveInfoList.size() != 1) {
            return null;
        }

        ResolveInfo serviceInfo = resolveInfoList.get(0);
        ComponentName component = new ComponentName(serviceInfo.serviceInfo.packageName, serviceInfo.serviceInfo.name);

        // Copies the original intent and adds the resolved component, so the action and package
        // are kept.
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);

        return explicitIntent;
    }

    public static TesterConnection getInstance() {
        return INSTANCE;
    }

    @SneakyThrows
    public synchronized BillingService getRemoteService(Context context) {
        if (remoteService == null) {
            connectedLatch = new CountDownLatch(1);

            new Thread(() -> connectInBackground(context)).start();

            // Both checks are needed: the not-installed path releases the latch with remoteService
            // still null.
            if (!connectedLatch.await(BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS) || remoteService == null) {
                throw new ServiceConnectionException("Could not bind to CTM Application");
            }
        }
        return remoteService;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Set before the countDown, so the thread released in getRemoteService reads it.
        remoteService = BillingServiceStub.asInterface(service);
        connectedLatch.countDown();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Clearing the cache makes the next getRemoteService bind again.
        remoteService = null;
        ConnectionStateListener listener = stateListener.get();
        if (listener != null) {
            listener.onBillingServiceDisconnected();
            stateListener.set(null);
        }
    }

    public void registerStateListener(ConnectionStateListener listener) {
        stateListener.set(listener);
    }

    public void unregisterStateListener() {
        stateListener.set(null);
    }
}
