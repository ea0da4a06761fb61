/*
 * Enum of module tag prefixes that build tags from a class's simple name.
 */
package com.solsalor.sdk;

/**
 * Log tag for SDK modules
 */
public enum ModuleTag {



    SDK("FlexionSDK-"),
    MEDIATOR("FlexionMED-"),
    ANALYTICS("FlexionAN-"),
    ADS("FlexionADS-"),
    COMMON("FlexionCOM-"),
    SPI("FlexionSPI-"),
    FLOW("FlexionFLOW-"),
    DOWNLOADER_SERVICE("FlexionDS-"),
    OBC("FlexionOBC-"),
    AUTH_FLOW("FlexionAUTH-"),
    WALLET("FlexionWallet-");

    private final String prefix;

    ModuleTag(String prefix) {
        this.prefix = prefix;
    }

    /**
     * Looks up by constant name such as "SDK", not by prefix; an unknown name throws
     * IllegalArgumentException.
     */
    public static ModuleTag fromName(String name) {
        return ModuleTag.valueOf(ModuleTag.class, name);
    }

    public static ModuleTag[] getAll() {
        return values().clone();
    }

    /**
     * SDK with a class named Foo gives "FlexionSDK-Foo"; an anonymous class has an empty simple
     * name, giving the bare prefix.
     */
    public final String tagFor(Class<?> klass) {
        return prefix + klass.getSimpleName();
    }

    public final String tagFor(Object o) {
        return prefix + o.getClass().getSimpleName();
    }

    /**
     * Returns the prefix, so fromName cannot parse this output.
     */
    @Override
    public final String toString() {
        return prefix;
    }
}
