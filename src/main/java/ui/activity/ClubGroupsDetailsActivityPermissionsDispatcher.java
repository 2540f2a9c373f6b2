/*
 * Routes the location permission check for ClubGroupsDetailsActivity. If both fine and coarse
 * location are already held, getLocationPermissionWithCheck calls the target's
 * getLocationPermission at once; otherwise it requests them. The activity must forward its
 * permission result here, and the target method runs only when the grants check out.
 */
package ui.activity;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

@SuppressWarnings({"WeakerAccess", "unused"})
final class ClubGroupsDetailsActivityPermissionsDispatcher {
  // Request code used to recognise this request's result; onRequestPermissionsResult ignores any
  // other code.
  private static final int REQUEST_GETLOCATIONPERMISSION = 11;

  private static final String[] PERMISSION_GETLOCATIONPERMISSION = new String[] {
      "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION" };

  private ClubGroupsDetailsActivityPermissionsDispatcher() {
  }

  static void getLocationPermissionWithCheck(ClubGroupsDetailsActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETLOCATIONPERMISSION)) {
      target.getLocationPermission();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_GETLOCATIONPERMISSION, REQUEST_GETLOCATIONPERMISSION);
    }
  }

  static void onRequestPermissionsResult(ClubGroupsDetailsActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_GETLOCATIONPERMISSION:
      // Pre-23 targets report grants unreliably, so the permission must actually be held there
      if (!(PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_GETLOCATIONPERMISSION))
          && PermissionUtils.verifyPermissions(grantResults)) {
          target.getLocationPermission();
      }
        break;
      default:
        break;
    }
  }
}
