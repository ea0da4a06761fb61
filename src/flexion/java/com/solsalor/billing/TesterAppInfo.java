/*
 * Package and service action that TesterConnection puts into its bind intent.
 */
package com.solsalor.billing;

public abstract class TesterAppInfo {
    public static final String TESTER_PACKAGE_NAME = "com.solsalor.fdktester";
    public static final String SERVICE_ACTION = "com.solsalor.testapp.CoreService_v4";
}
