package com.garvetix;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.uu100.dragon.gp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googlesdk";
  public static final int VERSION_CODE = 21;
  public static final String VERSION_NAME = "1.21";
}
