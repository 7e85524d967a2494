/*
 * Chooses which store client package to address and opens this app's license page there.
 * getPackageName prefers the tablet client when its package is installed and otherwise falls back
 * to the phone package, caching the choice for the life of the instance. openLicensePage targets
 * that package with a deep link carrying this app's own package name.
 */
package com.taptap.pay.sdk.library;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.taptap.pay.sdk.library.exception.LauncherException;

class StoreAppLauncher extends IabService {
    private String cachedPackageName = null;

    public StoreAppLauncher(Activity activity) throws LauncherException {
        super(activity);
    }

    @Override
    public String getPackageName() {
        if (cachedPackageName == null) {
            // 已安装平板版客户端时优先使用它
            PackageManager manager = activity.getPackageManager();
            PackageInfo mInfo = null;
            try {
                mInfo = manager.getPackageInfo("com.taptap.pad", 0);
            } catch (Exception e) {
                // Any lookup failure counts as not installed, not only a missing package.
                mInfo = null;
            }
            cachedPackageName = mInfo == null ? "com.taptap" : "com.taptap.pad";
        }
        return cachedPackageName;
    }

    @Override
    public void openLicensePage() {
        Intent intent = new Intent();
        intent.setData(Uri.parse("taptap://taptap.com/app?identifier=" + activity.getPackageName() + "&license=yes"));
        intent.setPackage(getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
