package com.m2.m2frame_ad;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.m2.m2frame_ad";
  public static final String BUILD_TYPE = "release";
  public static final boolean USE_ADMOB = false;
  public static final boolean USE_FBAD = false;
  public static final boolean USE_BUAD = false;
  public static final boolean USE_GDT = false;
  public static final boolean USE_UNITY = false;
  public static final boolean USE_VUNGLE = false;
  public static final boolean USE_IRONS = false;
  public static final boolean USE_BUADAB = false;
}
