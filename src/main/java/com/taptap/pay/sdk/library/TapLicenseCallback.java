package com.taptap.pay.sdk.library;

import androidx.annotation.Keep;

/**
 * 授权接口回调.
 */
@Keep
public interface TapLicenseCallback {
    /**
     * 授权成功.
     */
    void onLicenseSuccess();
}
