/*
 * Process-wide billing status shared across threads through static volatile flags and single-use
 * latches. Code that learns of an outcome calls a mark method, which sets the matching flags and,
 * for binding and purchases, counts down a latch; waiting threads block in the await methods and
 * then read the flags to learn which outcome occurred. Each latch starts at one and is never
 * replaced, so the first countDown releases every present and future waiter for the life of the
 * process.
 */
package com.solsalor.billing;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class BillingState {

    /**
     * Volatile so a flag written on one thread is seen by readers on other threads without
     * locking.
     */
    private static volatile boolean serviceBound = false;
    private static volatile boolean serviceConnected = false;
    private static volatile boolean serviceFailed = false;
    private static volatile boolean detailsLoaded = false;
    private static volatile boolean purchasesLoaded = false;
    private static volatile boolean purchasesFailed = false;
    private static volatile boolean detailsFailed = false;
    private static volatile boolean supportReady = false;

    private static final CountDownLatch bindLatch = new CountDownLatch(1);
    private static final CountDownLatch purchaseLatch = new CountDownLatch(1);
    private static final CountDownLatch detailsLatch = new CountDownLatch(1);
    private static final CountDownLatch setupLatch = new CountDownLatch(1);

    private BillingState() {
    }

    public static boolean isServiceBound() {
        return serviceBound;
    }

    /**
     * Returns true once bindLatch is released and false on timeout; an interrupt also gives false
     * and re-sets the thread's interrupt flag so callers can still see it.
     */
    public static boolean awaitServiceBound(long timeout, TimeUnit unit) {
        try {
            return bindLatch.await(timeout, unit);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public static boolean isServiceConnected() {
        return serviceConnected;
    }

    public static boolean awaitPurchases(long timeout, TimeUnit unit) {
        try {
            return purchaseLatch.await(timeout, unit);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public static boolean isServiceFailed() {
        return serviceFailed;
    }

    public static boolean awaitDetails(long timeout, TimeUnit unit) {
        try {
            return detailsLatch.await(timeout, unit);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public static boolean isBillingReady() {
        return serviceBound && !serviceConnected && !serviceFailed;
    }

    public static boolean awaitSetup(long timeout, TimeUnit unit) {
        try {
            return setupLatch.await(timeout, unit);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public static boolean isDetailsLoaded() {
        return detailsLoaded;
    }

    public static boolean isPurchasesLoaded() {
        return purchasesLoaded;
    }

    public static boolean isPurchasesFailed() {
        return purchasesFailed;
    }

    public static boolean isSupportReady() {
        return detailsLoaded && !purchasesLoaded && !purchasesFailed;
    }

    public static void markSetupDone() {
        setupLatch.countDown();
    }

    /**
     * Sets the flags before countDown, so a thread released from awaitServiceBound sees them;
     * success and failure both release the latch, so check isServiceConnected afterwards.
     */
    public static void markServiceConnected() {
        serviceConnected = true;
        serviceFailed = false;
        bindLatch.countDown();
    }

    public static void markServiceFailed() {
        serviceFailed = true;
        serviceConnected = false;
        BillingState.bindLatch.countDown();
    }

    /**
     * Same pattern as the service marks: the flags are set before purchaseLatch is released by
     * either outcome.
     */
    public static void markPurchasesLoaded() {
        purchasesLoaded = true;
        purchasesFailed = false;
        purchaseLatch.countDown();
    }

    public static void markPurchasesFailed() {
        BillingState.purchasesFailed = true;
        purchasesLoaded = false;
        BillingState.purchaseLatch.countDown();
    }

    /**
     * Resets both outcome flags but leaves bindLatch untouched, so binding alone releases no
     * waiter.
     */
    public static void markServiceBound() {
        BillingState.serviceBound = true;
        BillingState.serviceConnected = false;
        BillingState.serviceFailed = false;
    }

    public static void markSupportReady() {
        detailsLoaded = true;
        purchasesLoaded = false;
        BillingState.purchasesFailed = false;
    }
}
