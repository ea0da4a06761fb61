package com.m2.m2mod.avatar;

/**
 * Receives the new avatar as one line of Base64 JPEG.
 */
public interface PhotoCallBack {
    void doSuccess(String base64);
}
