/*
 * Builds an ordinal table for TipsStatus, with WARNING as 1, FROZEN as 2 and any other status as
 * 0, and publishes it in a static field.
 */
package com.ralledor.core;

import com.ralledor.core.entities.RevealedPlatform;
import com.ralledor.core.entities.TipsStatus;

public abstract class TipsStatusSwitchMap {
    public static final int[] $SwitchMap$com$nova$core$entities$TipsStatus;

    static {
        int[] iArr = new int[TipsStatus.values().length];
        // A constant missing at runtime is caught, so the field is still assigned and the class
        // still loads.
        try {
            iArr[TipsStatus.WARNING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[TipsStatus.FROZEN.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$nova$core$entities$TipsStatus = iArr;
        int[] platformMap = new int[RevealedPlatform.values().length];
        try {
            platformMap[RevealedPlatform.DEVICE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
    }
}
