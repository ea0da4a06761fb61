package com.m2.motutracking.mgr;

/**
 * Shared tag strings identifying request types.
 */
public interface M2AdConst {
    String TAG_URL_AD_INSTALL = "ad_install"; //设备激活
    String TAG_URL_AD_START = "ad_start"; // 设备在线
    String TAG_URL_BI = "bi";
}
