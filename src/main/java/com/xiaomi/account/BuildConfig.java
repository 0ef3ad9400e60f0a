package com.xiaomi.account;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.xiaomi.account";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "miuiCn";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  // Fields from product flavor: miuiCn
  public static final String FLAVOR_region = "cn";
  public static final String FLAVOR_runtimeEnvironment = "miui";
}
