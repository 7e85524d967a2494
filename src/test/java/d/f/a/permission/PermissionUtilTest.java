/*
 * Tests the permission flow that PermissionUtil runs through a PermissionFragment found by its
 * tag. Each request starts the system permission activity; the tests then feed results straight
 * into the fragment's callbacks. The listener receives whether all were granted, the granted list
 * and the denied list. A denial with the rationale flag off counts as permanent: it opens
 * PermissionDialog when the Rationale has content, or the app settings screen directly, and
 * returning from settings triggers a recheck. Robolectric shadows set grant state and rationale
 * flags, and idling the main looper makes pending fragment transactions run.
 */
package d.f.a.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.os.Looper;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    private ActivityController<Activity> controller;
    private Activity activity;
    /**
     * Each listener call is stored as its three arguments; last() reads the newest.
     */
    private final List<Object[]> results = new ArrayList<>();

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    /**
     * Idling lets the fragment be added and start the request. The helper then checks that the
     * started intent names CAMERA and returns the fragment.
     */
    private PermissionFragment request(Rationale rationale) {
        PermissionUtil.with(activity).permissions(CAMERA).setRationale(rationale)
                .request((all, granted, denied) -> results.add(new Object[]{all, granted, denied}));
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so a later call sees the next
        // started activity.
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(CAMERA, asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);
        return (PermissionFragment) activity.getFragmentManager().findFragmentByTag(PermissionFragment.TAG);
    }

    private Object[] last() {
        return results.get(results.size() - 1);
    }

    @Test
    public void grantedAndPlainDenied() {
        PermissionFragment fragment = request(new Rationale(null, null, null));
        // Rationale flag on means a plain denial, which reaches the listener at once.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        fragment.onRequestPermissionsResult(PermissionHandler.REQUEST_PERMISSIONS, new String[]{CAMERA}, new int[]{DENIED});
        assertEquals(false, last()[0]);
        assertEquals(List.of(CAMERA), last()[2]);

        // Grants in the shadow first, so the app's real permission state agrees with the GRANTED
        // result fed below.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        fragment.onRequestPermissionsResult(PermissionHandler.REQUEST_PERMISSIONS, new String[]{CAMERA}, new int[]{GRANTED});
        assertEquals(true, last()[0]);
        assertEquals(List.of(CAMERA), last()[1]);
        // results for other request codes are not this handler's
        fragment.onRequestPermissionsResult(7, new String[]{CAMERA}, new int[]{GRANTED});
        // The result with request code 7 did not reach the listener.
        assertEquals(2, results.size());

        // the camera grant does not count for a later request whose permission is denied for good
        String audio = Manifest.permission.RECORD_AUDIO;
        PermissionUtil.with(activity).permissions(audio).setRationale(new Rationale(null, null, null))
                .request((all, granted, denied) -> results.add(new Object[]{all, granted, denied}));
        // No rationale flag was set for RECORD_AUDIO, so its denial counts as permanent and does
        // not reach the listener yet.
        shadowOf(Looper.getMainLooper()).idle();
        fragment.onRequestPermissionsResult(PermissionHandler.REQUEST_PERMISSIONS, new String[]{audio}, new int[]{DENIED});
        assertEquals(2, results.size());
    }

    @Test
    public void permanentlyDeniedGoesThroughRationaleAndSettingsToRecheck() {
        // Non-null content and button text make the permanent-denial path show PermissionDialog.
        PermissionFragment fragment = request(new Rationale("Camera", "Needed for photos", "Open"));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false);
        fragment.onRequestPermissionsResult(PermissionHandler.REQUEST_PERMISSIONS, new String[]{CAMERA}, new int[]{DENIED});
        // Idling commits the dialog's fragment transaction before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        PermissionDialog dialog = (PermissionDialog) fragment.getChildFragmentManager().findFragmentByTag(PermissionDialog.TAG);
        TextView setting = dialog.getView().findViewById(ResourceUtil.getViewId(activity, "tv_permission_setting"));
        TextView content = dialog.getView().findViewById(ResourceUtil.getViewId(activity, "tv_permission_content"));
        assertEquals("Open", setting.getText().toString());
        assertEquals("Needed for photos", content.getText().toString());
        // While the dialog is open, the listener has not been called.
        assertTrue(results.isEmpty());
        setting.performClick();

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent points at this app through a package: URI.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        // back from settings the permission is asked again; still denied ends the request
        fragment.onActivityResult(PermissionHandler.REQUEST_SETTINGS, Activity.RESULT_CANCELED, null);
        fragment.onRequestPermissionsResult(PermissionHandler.REQUEST_RECHECK, new String[]{CAMERA}, new int[]{DENIED});
        assertEquals(1, results.size());
        assertEquals(false, last()[0]);

        // a second round whose recheck finds the permission granted in settings
        fragment.onActivityResult(PermissionHandler.REQUEST_SETTINGS, Activity.RESULT_OK, null);
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        fragment.onRequestPermissionsResult(PermissionHandler.REQUEST_RECHECK, new String[]{CAMERA}, new int[]{GRANTED});
        assertEquals(true, last()[0]);

        // revoked later, the earlier grant no longer counts and the rationale shows again; a dialog
        // recreated with its activity has lost its request and closes
        shadowOf(activity.getApplication()).denyPermissions(CAMERA);
        fragment.onRequestPermissionsResult(PermissionHandler.REQUEST_PERMISSIONS, new String[]{CAMERA}, new int[]{DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        // The second denial opens the dialog again instead of reporting, so the count stays at 2.
        assertEquals(2, results.size());
        // Recreating the activity restores the fragment and its dialog from saved state.
        Activity recreated = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment host = recreated.getFragmentManager().findFragmentByTag(PermissionFragment.TAG);
        PermissionDialog restored = (PermissionDialog) host.getChildFragmentManager().findFragmentByTag(PermissionDialog.TAG);
        restored.getView().findViewById(ResourceUtil.getViewId(recreated, "tv_permission_setting")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the restored dialog's button only closes the dialog.
        assertNull(host.getChildFragmentManager().findFragmentByTag(PermissionDialog.TAG));
    }

    @Test
    public void permanentlyDeniedWithoutRationaleOpensSettingsAndCloseEndsRequest() {
        // With only the first Rationale argument set, no dialog is shown, as the following
        // assertions check.
        PermissionFragment fragment = request(new Rationale("Camera", null, null));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false);
        fragment.onRequestPermissionsResult(PermissionHandler.REQUEST_PERMISSIONS, new String[]{CAMERA}, new int[]{DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fragment.getChildFragmentManager().findFragmentByTag(PermissionDialog.TAG));
        // The permanent denial opens app settings directly.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        PermissionFragment again = request(new Rationale("Camera", "Needed", null));
        // The result goes to the first fragment, yet the dialog is looked up under again.
        fragment.onRequestPermissionsResult(PermissionHandler.REQUEST_PERMISSIONS, new String[]{CAMERA}, new int[]{DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        PermissionDialog dialog = (PermissionDialog) again.getChildFragmentManager().findFragmentByTag(PermissionDialog.TAG);
        TextView setting = dialog.getView().findViewById(ResourceUtil.getViewId(activity, "tv_permission_setting"));
        // With null button text, the setting button shows a built-in label.
        assertEquals("去开启", setting.getText().toString());
        dialog.getView().findViewById(ResourceUtil.getViewId(activity, "iv_permission_close")).performClick();
        // Closing the dialog ends the request with a false result.
        assertEquals(false, last()[0]);
    }
}
