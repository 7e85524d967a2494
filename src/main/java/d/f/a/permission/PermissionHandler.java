/*
 * Runs permission requests through an attached fragment and sorts each result into granted, denied
 * and permanently denied sets. When a first request leaves something permanently denied, it shows
 * the rationale dialog or goes straight to the app's settings page. Coming back from settings
 * re-requests those permissions as a recheck. Below API 23 it reports everything as granted at
 * once. All state is in fields, so a new request replaces the earlier callback and pending set.
 */
package d.f.a.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PermissionHandler implements PermissionCallbacks, DialogListener {

    private Set<String> pendingPermissions = new HashSet<>();
    private PermissionResultCallback callback;
    private Fragment fragment;

    /**
     * These sets last across requests on the same handler, so earlier outcomes carry into later
     * reports.
     */
    private Set<String> grantedPermissions = new HashSet<>();
    private Set<String> deniedPermissions = new HashSet<>();
    private Set<String> permanentlyDenied = new HashSet<>();

    private boolean showRationale = false;
    private String title;
    private String content;
    private String confirmText;
    /**
     * Permanently denied permissions to request again after the user returns from settings.
     */
    private Set<String> permissionsToRequest = new HashSet<>();

    /**
     * Codes 1 and 3 carry permission results; 2 marks the result from the settings activity.
     */
    public static final int REQUEST_PERMISSIONS = 1;
    public static final int REQUEST_SETTINGS = 2;
    public static final int REQUEST_RECHECK = 3;

    private void handleResults(String[] permissions, int[] grantResults, int requestType) {
        for (int index = 0; index < permissions.length; index++) {
            String permission = permissions[index];
            if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                grantedPermissions.add(permission);
                deniedPermissions.remove(permission);
                permanentlyDenied.remove(permission);
            } else {
                // If a rationale may still be shown, this is a plain denial. Otherwise the
                // permission moves to permanentlyDenied and leaves the plain denied set. Either
                // way an earlier grant of it no longer stands.
                grantedPermissions.remove(permission);
                if (fragment.shouldShowRequestPermissionRationale(permission)) {
                    deniedPermissions.add(permission);
                } else {
                    // 用户拒绝且勾选不再提示
                    permanentlyDenied.add(permission);
                    deniedPermissions.remove(permission);
                }
            }
        }

        // Checks every denied permission against the live state, so one granted meanwhile, for
        // example in settings, moves to granted. The sets are copied into a list first, so they
        // aren't changed while being iterated.
        List<String> searching = new ArrayList<>();
        searching.addAll(permanentlyDenied);
        searching.addAll(deniedPermissions);
        for (String permission : searching) {
            if (PermissionUtil.hasPermission(fragment.getActivity(), permission)) {
                deniedPermissions.remove(permission);
                grantedPermissions.add(permission);
            }
        }

        // All granted means every requested permission among the grants and no plain denial;
        // grants from an earlier request don't stand in for one asked now.
        boolean isAllGranted = grantedPermissions.containsAll(pendingPermissions) && deniedPermissions.size() <= 0;
        if (isAllGranted) {
            if (callback != null) {
                callback.onResult(true, new ArrayList<>(grantedPermissions), new ArrayList<>(deniedPermissions));
            }
        } else if (permanentlyDenied.size() > 0) {
            // Something is permanently denied, so it is kept for the settings round trip. A first
            // request sends the user toward settings, through the dialog when rationale text was
            // given; a recheck reports allGranted false.
            permissionsToRequest.clear();
            permissionsToRequest.addAll(permanentlyDenied);
            if (requestType == REQUEST_PERMISSIONS) {
                if (showRationale) {
                    showRationaleDialog();
                } else {
                    openSettings();
                }
            } else if (requestType == REQUEST_RECHECK){
                callback.onResult(false, new ArrayList<>(grantedPermissions), new ArrayList<>(deniedPermissions));
            }
        } else {
            // Example on a new handler: asking for A and B, where A is granted and B is denied
            // while a rationale may still be shown, gives the callback false, [A], [B].
            if (callback != null) {
                callback.onResult(false, new ArrayList<>(grantedPermissions), new ArrayList<>(deniedPermissions));
            }
        }
    }

    private void startRequest(Set<String> permissions, PermissionResultCallback callback,
                              Rationale rationale, int requestCode) {
        // Reads all three texts from the rationale, so one must be set on the request.
        doRequest(permissions, callback, rationale.title, rationale.content, rationale.confirmText, requestCode);
    }

    private void doRequest(Set<String> permissions, PermissionResultCallback callback, String title, String content, String confirmText, int requestCode) {
        this.pendingPermissions = permissions;
        this.callback = callback;
        // The dialog is enabled only when both title and content are non-empty; any empty text
        // then falls back to a default label for the dialog.
        this.showRationale = !TextUtils.isEmpty(title) && !TextUtils.isEmpty(content);
        this.content = TextUtils.isEmpty(content) ? "前往设置页面中开启权限" : content;
        this.title = TextUtils.isEmpty(title) ? "权限设置" : title;
        this.confirmText = TextUtils.isEmpty(confirmText) ? "去开启" : confirmText;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The fragment must already be attached; results come back through onPermissionsResult
            // with the same code.
            fragment.requestPermissions(pendingPermissions.toArray(new String[0]), requestCode);
        } else {
            // Below API 23 permissions are granted at install, so every requested one is reported
            // as granted without asking.
            callback.onResult(true, new ArrayList<>(permissions), new ArrayList<String>());
        }
    }

    private void showRationaleDialog() {
        PermissionDialog dialog = PermissionDialog.newInstance(title, content, confirmText, this);
        dialog.show(fragment.getChildFragmentManager(), PermissionDialog.TAG);
    }

    @Override
    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS || requestCode == REQUEST_RECHECK) {
            handleResults(permissions, grantResults, requestCode);
        }
    }

    @Override
    public void requestPermissions(Set<String> permissions, PermissionResultCallback callback, Rationale rationale) {
        startRequest(permissions, callback, rationale, REQUEST_PERMISSIONS);
    }

    @Override
    public void attachFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void close() {
        // The dialog was closed without going to settings, so failure is reported with the current
        // sets.
        callback.onResult(false, new ArrayList<>(grantedPermissions), new ArrayList<>(deniedPermissions));
    }

    @Override
    public void openSettings() {
        Activity activity = this.fragment.getActivity();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        if (this.fragment != null) {
            // The result returns through onActivityResult with REQUEST_SETTINGS.
            this.fragment.startActivityForResult(intent, REQUEST_SETTINGS);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SETTINGS) {
            // Any return from settings, whatever the resultCode, rechecks the permanently denied
            // set and keeps the earlier callback and texts.
            doRequest(permissionsToRequest, callback, title, content, confirmText, REQUEST_RECHECK);
        }
    }

}
