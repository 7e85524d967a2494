/*
 * Package-private contract between the headless permission fragment and the object that runs a
 * request. The fragment forwards its attach, permission-result and activity-result events through
 * it.
 */
package d.f.a.permission;

import android.app.Fragment;
import android.content.Intent;

import java.util.Set;

interface PermissionCallbacks {
    void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    void requestPermissions(Set<String> permissions, PermissionResultCallback callback, Rationale rationale);
    void attachFragment(Fragment fragment);
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
