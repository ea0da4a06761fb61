/*
 * Maps each AdType ordinal to a case number, REWARDED to 1 and APPOPEN to 2; any other constant
 * keeps 0.
 */
package com.ralledor.core;

import com.ralledor.core.entities.AdType;

public abstract class AdTypeSwitchMap {
    public static final int[] $SwitchMap$com$nova$core$entities$AdType;

    static {
        int[] iArr = new int[AdType.values().length];
        // A constant absent at runtime is caught and skipped, leaving its slot at 0.
        try {
            iArr[AdType.REWARDED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[AdType.APPOPEN.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$nova$core$entities$AdType = iArr;
    }
}
