/*
 * Builds an ordinal table for RevealedPlatform with EMAIL as 1 and GOOGLE as 2; the array has one
 * slot per constant, and every other platform, such as DEVICE, reads 0.
 */
package com.ralledor.core;

import com.ralledor.core.entities.RevealedPlatform;

public abstract class RevealedPlatformSwitchMap {
    public static final int[] $SwitchMap$com$nova$core$entities$RevealedPlatform;

    static {
        int[] iArr = new int[RevealedPlatform.values().length];
        try {
            iArr[RevealedPlatform.EMAIL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[RevealedPlatform.GOOGLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$nova$core$entities$RevealedPlatform = iArr;
    }
}
