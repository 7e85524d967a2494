/*
 * Entry point that builds a permission request from an activity or a fragment, plus a check for a
 * single permission.
 */
package d.f.a.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Description : 权限检查与授权工具类
 */

public class PermissionUtil {

    public static boolean hasPermission(Context ctx, String permission) {
        // Below API 23 there is no runtime check, so any permission counts as held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ctx.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    public static PermissionRequest with(Activity activity) {
        return new PermissionRequest(activity);
    }

    public static PermissionRequest with(Fragment fragment) {
        return new PermissionRequest(fragment);
    }

}
