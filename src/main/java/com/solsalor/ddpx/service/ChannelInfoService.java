package com.solsalor.ddpx.service;

import android.content.Context;

import com.solsalor.ddpx.model.ChannelInfo;

/**
 * Provides information about the distribution channel.
 */
public interface ChannelInfoService {

    /**
     * Retrieves information about the current distribution channel.
     *
     * @param context android context
     * @return information about the current distribution channel
     */
    ChannelInfo getCurrentChannelInfo(Context context);
}
