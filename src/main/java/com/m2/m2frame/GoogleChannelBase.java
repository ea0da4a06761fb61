package com.m2.m2frame;

/**
 * The channel of the Google Play build (PLATFORM_ID 3101): the SDK's login, pay and topics, with
 * the platform id from the configuration.
 */
public class GoogleChannelBase extends MainChannelBase {
}
