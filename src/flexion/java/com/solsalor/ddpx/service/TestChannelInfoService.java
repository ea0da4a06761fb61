/*
 * Reports a fixed test-mode channel, with the name test_mode, a constant store-page URI and a true
 * flag, whatever Context is passed in.
 */
package com.solsalor.ddpx.service;

import android.content.Context;
import android.net.Uri;

import com.solsalor.ddpx.model.ChannelInfo;

public class TestChannelInfoService implements ChannelInfoService {

    private static final String TEST_MODE_CHANNEL_NAME = "test_mode";

    private static final Uri TEST_MODE_STORE_PAGE_URI = Uri.parse("ctmapp://storepage");

    @Override
    public ChannelInfo getCurrentChannelInfo(Context context) {
        return new ChannelInfo(TEST_MODE_CHANNEL_NAME, TEST_MODE_STORE_PAGE_URI, true);
    }
}
