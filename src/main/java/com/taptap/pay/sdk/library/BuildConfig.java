package com.taptap.pay.sdk.library;

/**
 * 编译参数.
 */
public final class BuildConfig {
    public static final String LIBRARY_PACKAGE = "com.taptap.pay.sdk.library";
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "Publish";
    public static final int RELEASE_CHANNEL_ID = 1;
    public static final String VERSION_NAME = "2.9.0";
    public static final int VERSION_CODE = 30100001;
    public static final String ENGINE_VERSION_NAME = "3.1.0";
}
