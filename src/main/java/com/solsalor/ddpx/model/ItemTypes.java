/*
 * String tags for the two item kinds: subscriptions and in-app items.
 */
package com.solsalor.ddpx.model;

public abstract class ItemTypes {
    public static final String SUBSCRIPTION = "subs";
    public static final String INAPP = "inapp";
}
