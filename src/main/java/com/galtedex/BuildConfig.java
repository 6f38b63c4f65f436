package com.galtedex;

/**
 * 应用构建相关信息
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galtedex";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "_91zs";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "0.5";
}
