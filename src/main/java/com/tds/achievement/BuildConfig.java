package com.tds.achievement;

public final class BuildConfig {

    /**
     * Library package name.
     */
    public static final String PACKAGE_NAME = "com.tds.achievement";

    /**
     * Whether this is a debug build.
     */
    public static final boolean DEBUG = false;

    /**
     * Build type.
     */
    public static final String BUILD_TYPE = "release";

    /**
     * Publish channel.
     */
    public static final String PUBLISH_CHANNEL = "Publish";

    /**
     * SDK versionCode.
     */
    public static final int SDK_VERSION_CODE = 30100001;

    /**
     * SDK versionName.
     */
    public static final String SDK_VERSION_NAME = "3.1.0";

    /**
     * Library api base url.
     */
    public static final String API_BASE_URL = "https://sdk-api.example/achievement/api/v1/clients/";

    /**
     * Library api path suffix.
     */
    public static final String API_PATH_SUFFIX = "";

    /**
     * Library versionCode.
     */
    public static final int LIBRARY_VERSION_CODE = 30100001;

    /**
     * Library versionName.
     */
    public static final String LIBRARY_VERSION_NAME = "3.1.0";
}
