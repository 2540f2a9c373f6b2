/*
 * Gates MainActivity.getLocationPermission behind both fine and coarse location, running it at
 * once when both are held or requesting both with code 17. The result handler runs the action only
 * when verifyPermissions accepts every entry in grantResults.
 */
package ui.activity;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class MainActivityPermissionsDispatcher {
  private static final int REQUEST_GETLOCATIONPERMISSION = 17;

  private static final String[] PERMISSION_GETLOCATIONPERMISSION = new String[] {
      "android.permission.ACCESS_FINE_LOCATION",
      "android.permission.ACCESS_COARSE_LOCATION" };

  private MainActivityPermissionsDispatcher() {
  }

  static void getLocationPermissionWithCheck(MainActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETLOCATIONPERMISSION)) {
      target.getLocationPermission();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_GETLOCATIONPERMISSION, REQUEST_GETLOCATIONPERMISSION);
    }
  }

  static void onRequestPermissionsResult(MainActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_GETLOCATIONPERMISSION:
        // Targets below API 23 that still lack the permission stop here.
        if ((PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_GETLOCATIONPERMISSION))) {
          break;
        }
        // A denial calls no callback at all.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.getLocationPermission();
        }
        break;
      default:
        break;
    }
  }
}
