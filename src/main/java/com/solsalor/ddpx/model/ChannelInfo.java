/*
 * Holds a channel's name, store page Uri and test-mode flag, each set once by the constructor and
 * read through getters.
 */
package com.solsalor.ddpx.model;

import android.net.Uri;

import com.solsalor.ddpx.exception.StorePageUriUnavailableException;

public final class ChannelInfo {

	private final String channelName;
	private final Uri storePageUri;
	private final boolean isTestMode;

	public ChannelInfo(String channelName, Uri storePageUri, boolean isTestMode) {
		this.channelName = channelName;
		this.storePageUri = storePageUri;
		this.isTestMode = isTestMode;
	}

	public String getChannelName() {
		return channelName;
	}

	/**
	 * The constructor accepts a null Uri; the absence surfaces here as a checked exception, so
	 * callers must handle it at read time.
	 */
	public Uri getStorePageUri() throws StorePageUriUnavailableException {
		if (this.storePageUri == null) {
			throw new StorePageUriUnavailableException();
		}
		return storePageUri;
	}

	public boolean isTestMode() {
		return isTestMode;
	}

}
