/*
 * Receives the outcome: whether everything was granted, plus the granted and denied lists.
 */
package d.f.a.permission;

import java.util.List;

/**
 * Description : 权限授权结果回调接口
 */

public interface PermissionResultCallback {
    void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList);
}
