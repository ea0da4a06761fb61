/*
 * Fills five static lookup tables, one per payment enum, each turning a constant's ordinal into a
 * case number that starts at 1. The static block builds them in a fixed order (purchase, verify,
 * owner, toast, delivery); each array is sized by its enum's values(), so any ordinal can index
 * it, and each field is assigned once its array is complete. Constants that are not listed keep 0,
 * and each entry has its own NoSuchFieldError catch, so a constant absent at runtime leaves only
 * its own slot at 0.
 */
package com.ralledor.core;

import com.ralledor.core.payment.entities.DeliveryStatus;
import com.ralledor.core.payment.entities.OwnerType;
import com.ralledor.core.payment.entities.PaymentProcessToastType;
import com.ralledor.core.payment.entities.PurchaseStatus;
import com.ralledor.core.payment.entities.VerifyStatus;

public abstract class PaymentStatusSwitchMaps {
    public static final int[] $SwitchMap$com$nova$core$payment$entities$PurchaseStatus;
    public static final int[] $SwitchMap$com$nova$core$payment$entities$VerifyStatus;
    public static final int[] $SwitchMap$com$nova$core$payment$entities$OwnerType;
    public static final int[] $SwitchMap$com$nova$core$payment$entities$PaymentProcessToastType;
    public static final int[] $SwitchMap$com$nova$core$payment$entities$DeliveryStatus;

    static {
        // Example: PURCHASED gets 4, so reading this table at PurchaseStatus.PURCHASED.ordinal()
        // yields 4 whatever that ordinal is.
        int[] iArr = new int[PurchaseStatus.values().length];
        try {
            iArr[PurchaseStatus.CANCELLED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[PurchaseStatus.FAILED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[PurchaseStatus.PENDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[PurchaseStatus.PURCHASED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$nova$core$payment$entities$PurchaseStatus = iArr;
        // FAILED maps to 2 here, as in the purchase table, but the tables are separate, so a
        // number only has meaning within its own enum.
        int[] verifyMap = new int[VerifyStatus.values().length];
        try {
            verifyMap[VerifyStatus.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            verifyMap[VerifyStatus.FAILED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            verifyMap[VerifyStatus.COULD_RETRY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$nova$core$payment$entities$VerifyStatus = verifyMap;
        // Only IOS, GOOGLE and FLEXION get nonzero entries; any other OwnerType reads 0.
        int[] ownerMap = new int[OwnerType.values().length];
        try {
            ownerMap[OwnerType.IOS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ownerMap[OwnerType.GOOGLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            ownerMap[OwnerType.FLEXION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$nova$core$payment$entities$OwnerType = ownerMap;
        // Only the three toast types listed get numbers; any other PaymentProcessToastType reads
        // 0.
        int[] toastMap = new int[PaymentProcessToastType.values().length];
        try {
            toastMap[PaymentProcessToastType.PURCHASED_STATUS_PENDING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            toastMap[PaymentProcessToastType.ACKNOWLEDGED_FAILED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            toastMap[PaymentProcessToastType.VERIFY_FAILED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$nova$core$payment$entities$PaymentProcessToastType = toastMap;
        // This numbering differs from PurchaseStatus: PENDING is 1 here but 3 there, so the two
        // tables cannot stand in for each other.
        int[] deliveryMap = new int[DeliveryStatus.values().length];
        try {
            deliveryMap[DeliveryStatus.PENDING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            deliveryMap[DeliveryStatus.FAILED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            deliveryMap[DeliveryStatus.SUCCESS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$nova$core$payment$entities$DeliveryStatus = deliveryMap;
    }
}
