/*
 * Checks Android runtime permissions for location, camera or storage, or for a fixed list of six,
 * and opens the system request dialog when they are missing. Each single-group check returns TRUE
 * when access is held, REQUEST when it has just called requestPermissions, and FALSE when it
 * judges the user has refused for good. That judgement relies on per-group counters in
 * PreferenceStore: a stored count above zero with no rationale to show means the group was asked
 * before and the system would not show the dialog again. A REQUEST result is settled later in the
 * activity's permission-result callback under the same requestCode.
 */
package net.alnelin.alice.common.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionChecker {
    public enum PermissionCheckState {
        PERMISSION_CHECK_STATE_NONE,
        PERMISSION_CHECK_STATE_TRUE,
        PERMISSION_CHECK_STATE_FALSE,
        PERMISSION_CHECK_STATE_REQUEST,
    }

    /**
     * Shared by all callers; checkAllPermissions clears it before filling it, so it holds only the
     * denials found by its latest call.
     */
    private static List<String> deniedPermissions = new ArrayList<>();

    /**
     * The permissions checkAllPermissions examines; denied entries are requested in this order.
     */
    static private String[] requiredPermissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    public static PermissionCheckState checkLocationPermission(Activity activity, int requestCode) {
        PermissionCheckState ret = PermissionCheckState.PERMISSION_CHECK_STATE_NONE;

        // The group counts as granted when either fine or coarse location is held. For example,
        // coarse granted and fine denied yields TRUE with no request.
        if (   (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            && (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            // The counter is saved before the branch, so it counts every denied check, including
            // one that ends in FALSE.
            int checkCount = PreferenceStore.getGpsPermissionCheckCount(activity);
            PreferenceStore.setGpsPermissionCheckCount(activity, checkCount + 1);

            // Asked before and no rationale to show: the user refused for good
            if ((checkCount > 0) && (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) && (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION))) {
                ret = PermissionCheckState.PERMISSION_CHECK_STATE_FALSE;
            } else {
                // Reached on the first denied check (stored count 0), or while the system still
                // offers a rationale, such as after a single plain refusal; both location
                // permissions are asked for together.
                ActivityCompat.requestPermissions(activity,
                        new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                        },
                        requestCode);
                ret = PermissionCheckState.PERMISSION_CHECK_STATE_REQUEST;
            }
        } else {
            ret = PermissionCheckState.PERMISSION_CHECK_STATE_TRUE;
        }

        return ret;
    }

    public static PermissionCheckState checkCameraPermission(Activity activity, int requestCode) {
        PermissionCheckState ret = PermissionCheckState.PERMISSION_CHECK_STATE_NONE;

        // Same flow as location, for one permission: the first denied call requests, and later
        // calls return FALSE once no CAMERA rationale is offered.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            int checkCount = PreferenceStore.getCameraPermissionCheckCount(activity);
            PreferenceStore.setCameraPermissionCheckCount(activity, checkCount + 1);

            // Asked before and no rationale to show: the user refused for good
            if ((checkCount > 0) && (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA))) {
                ret = PermissionCheckState.PERMISSION_CHECK_STATE_FALSE;
            } else {
                ActivityCompat.requestPermissions(activity,
                        new String[]{
                                Manifest.permission.CAMERA,
                        },
                        requestCode);
                ret = PermissionCheckState.PERMISSION_CHECK_STATE_REQUEST;
            }
        } else {
            ret = PermissionCheckState.PERMISSION_CHECK_STATE_TRUE;
        }

        return ret;
    }

    public static PermissionCheckState checkStoragePermission(Activity activity, int requestCode) {
        PermissionCheckState ret = PermissionCheckState.PERMISSION_CHECK_STATE_NONE;

        // As with location, holding either read or write storage counts as granted, so a request
        // happens only when both are missing.
        if ((ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            // This group has its own counter, so refusals of location or camera do not move it.
            int checkCount = PreferenceStore.getStoragePermissionCheckCount(activity);
            PreferenceStore.setStoragePermissionCheckCount(activity, checkCount + 1);

            // Asked before and no rationale to show: the user refused for good
            if ((checkCount > 0) && (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) && (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                ret = PermissionCheckState.PERMISSION_CHECK_STATE_FALSE;
            } else {
                ActivityCompat.requestPermissions(activity,
                        new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        },
                        requestCode);
                ret = PermissionCheckState.PERMISSION_CHECK_STATE_REQUEST;
            }
        } else {
            ret = PermissionCheckState.PERMISSION_CHECK_STATE_TRUE;
        }

        return ret;
    }

    /**
     * Unlike the single-group checks, it keeps no counter and never returns FALSE; it requests
     * whatever is missing on every call.
     */
    public static PermissionCheckState checkAllPermissions(Activity activity, int requestCode) {
        PermissionCheckState ret = PermissionCheckState.PERMISSION_CHECK_STATE_NONE;

        deniedPermissions.clear();

        for (String permission : PermissionChecker.requiredPermissions) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }

        if (deniedPermissions.size() > 0) {
            // Example: with CAMERA and ACCESS_FINE_LOCATION denied, the array is [CAMERA,
            // ACCESS_FINE_LOCATION], and the dialog covers only those two.
            String[] deniedPermissionArray = new String[deniedPermissions.size()];
            deniedPermissionArray = deniedPermissions.toArray(deniedPermissionArray);

            ActivityCompat.requestPermissions(activity, deniedPermissionArray, requestCode);

            ret = PermissionCheckState.PERMISSION_CHECK_STATE_REQUEST;
        } else {
            ret = PermissionCheckState.PERMISSION_CHECK_STATE_TRUE;
        }

        return ret;
    }
}
