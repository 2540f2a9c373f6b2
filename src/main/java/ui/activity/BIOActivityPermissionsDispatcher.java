/*
 * Gates two BIOActivity actions behind runtime permissions. Each WithCheck method runs its action
 * at once when every permission in its group is already held; otherwise it asks for the whole
 * group under that action's own request code. onRequestPermissionsResult uses the code to pick the
 * action and runs it only when the grant results verify, so the activity's permission results must
 * be forwarded here.
 */
package ui.activity;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class BIOActivityPermissionsDispatcher {
    /**
     * Request codes 9 and 10 tie each permission request to its action in
     * onRequestPermissionsResult, so they must stay distinct.
     */
    private static final int REQUEST_GETLOCATIONPERMISSION = 9;

    private static final int REQUEST_OPENSELECTIMAGEDIALOG = 10;

    private static final String[] PERMISSION_GETLOCATIONPERMISSION = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    /**
     * Camera and both storage permissions must all be held before the image picker opens.
     */
    private static final String[] PERMISSION_OPENSELECTIMAGEDIALOG = new String[] {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    private BIOActivityPermissionsDispatcher() {
    }

    static void getLocationPermissionWithCheck(BIOActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETLOCATIONPERMISSION)) {
            target.getLocationPermission();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_GETLOCATIONPERMISSION, REQUEST_GETLOCATIONPERMISSION);
        }
    }

    static void openSelectImageDialogWithCheck(BIOActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENSELECTIMAGEDIALOG)) {
            target.openSelectImageDialog();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_OPENSELECTIMAGEDIALOG, REQUEST_OPENSELECTIMAGEDIALOG);
        }
    }

    static void onRequestPermissionsResult(BIOActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_GETLOCATIONPERMISSION:
                // For apps targeting below API 23, the action is skipped if the permissions are
                // still not held after the request, whatever the grant results say.
                if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_GETLOCATIONPERMISSION)) {
                    break;
                }
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.getLocationPermission();
                }
                break;
            case REQUEST_OPENSELECTIMAGEDIALOG:
                if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENSELECTIMAGEDIALOG)) {
                    break;
                }
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openSelectImageDialog();
                }
                break;
        }
    }
}
