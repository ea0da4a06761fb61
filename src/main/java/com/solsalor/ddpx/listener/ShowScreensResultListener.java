/*
 * A callback that receives an integer result code and a message once screens are shown.
 */
package com.solsalor.ddpx.listener;

public interface ShowScreensResultListener {
    void onShowScreensResult(int resultCode, String message);
}
