/*
 * Builds a lookup from AgreementType ordinals to case numbers 1 through 5, in the order privacy,
 * user, subscription, deregister and local legal; the array is sized by values() so every ordinal
 * has a slot, and unlisted constants read 0.
 */
package com.ralledor.core;

import com.ralledor.core.entities.AgreementType;

public abstract class AgreementTypeSwitchMap {
    public static final int[] $SwitchMap$com$nova$core$entities$AgreementType;

    static {
        int[] iArr = new int[AgreementType.values().length];
        // Each entry sits in its own try, so one absent constant cannot stop the rest from being
        // filled.
        try {
            iArr[AgreementType.PRIVACY_AGREEMENT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[AgreementType.USER_AGREEMENT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[AgreementType.SUBSCRIPTION_AGREEMENT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[AgreementType.DEREGISTER_AGREEMENT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[AgreementType.LOCAL_LEGAL_AGREEMENT.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$nova$core$entities$AgreementType = iArr;
    }
}
