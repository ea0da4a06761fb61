/*
 * Builds an ordinal table for RegionalAgent in which only HHGAMES maps to 1; every other agent
 * reads the default 0.
 */
package com.ralledor.core;

import com.ralledor.core.entities.RegionalAgent;

public abstract class RegionalAgentSwitchMap {
    public static final int[] $SwitchMap$com$nova$core$entities$RegionalAgent;

    static {
        int[] iArr = new int[RegionalAgent.values().length];
        try {
            iArr[RegionalAgent.HHGAMES.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$nova$core$entities$RegionalAgent = iArr;
    }
}
