/*
 * A callback that receives a startup flow result code and an accompanying string.
 */
package com.solsalor.ddpx.listener;

public interface InitResultListener {
    void onInitResult(int startupFlowResultCode, String stringExtra);
}
