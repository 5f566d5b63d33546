package com.security.supervpn;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.security.freevpn";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "freevpn";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "1.0.5.f.180910";
}
