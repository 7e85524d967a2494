/*
 * Gathers device, locale and SDK identification values and turns them into a URL-encoded query
 * string. create fills a Builder from DeviceInfo, DeviceGuid and LocaleManager, and build copies
 * the builder's fields into an immutable instance. toQueryString keeps only the fields that are
 * set, adds the current locale and the shared ExtraHeaders entries, and joins them as key=value
 * pairs separated by "&".
 */
package com.tds.common.net;

import android.net.Uri;
import android.text.TextUtils;

import app.locale.LocaleManager;
import app.util2.DeviceGuid;
import app.util2.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

public class SdkHeaders {
    private final String sdkName;
    private final String platform;
    private final String osVersion;
    private final int sdkVersionCode;
    private final String sdkVersionName;
    private final String language;
    private final String deviceId;

    public SdkHeaders(Builder builder) {
        this.platform = builder.platform;
        this.osVersion = builder.osVersion;
        this.sdkName = builder.sdkName;
        this.sdkVersionCode = builder.sdkVersionCode;
        this.sdkVersionName = builder.sdkVersionName;
        this.language = builder.language;
        this.deviceId = builder.deviceId;
    }

    /**
     * Platform, OS version, device ID and language are read from the device at creation time; only
     * the SDK name and version come from the caller.
     */
    public static SdkHeaders create(String sdkName, int sdkVersionCode, String sdkVersionName) {
        return new SdkHeaders.Builder()
                .setPlatform(DeviceInfo.getPlatform())
                .setOsVersion(DeviceInfo.getOsVersion())
                .setDeviceId(DeviceGuid.INSTANCE.getGuid())
                .setLanguage(LocaleManager.getCurrentLocaleName())
                .setSdkName(sdkName)
                .setSdkVersionCode(sdkVersionCode)
                .setSdkVersionName(sdkVersionName)
                .build();
    }

    /**
     * Null or empty string fields are left out entirely rather than sent as empty values.
     */
    public String toQueryString() {
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(this.platform)) {
            map.put("Platform", this.platform);
        }
        if (!TextUtils.isEmpty(this.osVersion)) {
            map.put("OS-Version", this.osVersion);
        }
        if (!TextUtils.isEmpty(this.sdkName)) {
            map.put("SDK-Name", this.sdkName);
        }
        // Integer.MIN_VALUE is the builder's default and means the version code was never set; any
        // other value, including zero or a negative number, is sent.
        if (this.sdkVersionCode != Integer.MIN_VALUE) {
            map.put("SDK-Version-Code", String.valueOf(this.sdkVersionCode));
        }
        if (!TextUtils.isEmpty(this.sdkVersionName)) {
            map.put("SDK-Version-Name", this.sdkVersionName);
        }
        // Lang is always present and is read from LocaleManager on each call, not taken from the
        // stored language field.
        map.put("Lang", LocaleManager.getCurrentLocaleName());
        if (!TextUtils.isEmpty(this.deviceId)) {
            map.put("Device-ID", this.deviceId);
        }
        // These are merged after the built-in keys, so an extra header that uses the same key,
        // such as "Lang", replaces the built-in value.
        Map<String, String> extraHeaders = ExtraHeaders.getInstance().headers;
        if (extraHeaders != null && extraHeaders.size() > 0) {
            map.putAll(extraHeaders);
        }

        // HashMap iteration order is unspecified, so the order of pairs can vary between calls;
        // "&" goes only between pairs, so a single pair gives "key=value".
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (result.length() != 0) {
                result.append("&");
            }
            // Keys and values are encoded separately, so a value of "a b" is written as "a%20b".
            result.append(Uri.encode(entry.getKey())).append("=").append(Uri.encode(entry.getValue()));
        }
        return result.toString();
    }

    public static final class Builder {
        private String platform;
        private String osVersion;
        private String sdkName;
        /**
         * Marks an unset version code, which toQueryString then skips.
         */
        private int sdkVersionCode = Integer.MIN_VALUE;
        private String sdkVersionName;
        private String language;
        private String deviceId;

        public Builder setPlatform(String val) {
            this.platform = val;
            return this;
        }

        public Builder setOsVersion(String val) {
            this.osVersion = val;
            return this;
        }

        public Builder setSdkName(String val) {
            this.sdkName = val;
            return this;
        }

        public Builder setSdkVersionCode(int val) {
            this.sdkVersionCode = val;
            return this;
        }

        public Builder setSdkVersionName(String val) {
            this.sdkVersionName = val;
            return this;
        }

        public Builder setLanguage(String val) {
            this.language = val;
            return this;
        }

        public Builder setDeviceId(String val) {
            this.deviceId = val;
            return this;
        }

        /**
         * Each call makes a new instance from the builder's current values, so setter calls made
         * later do not change instances already built.
         */
        public SdkHeaders build() {
            return new SdkHeaders(this);
        }
    }
}
