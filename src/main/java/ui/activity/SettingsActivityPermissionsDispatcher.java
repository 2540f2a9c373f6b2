/*
 * Gates SettingsActivity.openNearbyMissionNotificationActivity behind fine location permission.
 * The checking call opens it at once when granted, otherwise requests it with code 20; the
 * activity must forward its permission result to onRequestPermissionsResult, which opens it only
 * on grant.
 */
package ui.activity;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class SettingsActivityPermissionsDispatcher {
  private static final int REQUEST_OPENNEARBYMISSIONNOTIFICATIONACTIVITY = 20;

  private static final String[] PERMISSION_OPENNEARBYMISSIONNOTIFICATIONACTIVITY = new String[]{"android.permission.ACCESS_FINE_LOCATION"};

  private SettingsActivityPermissionsDispatcher() {
  }

  static void openNearbyMissionNotificationActivityWithCheck(SettingsActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENNEARBYMISSIONNOTIFICATIONACTIVITY)) {
      target.openNearbyMissionNotificationActivity();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_OPENNEARBYMISSIONNOTIFICATIONACTIVITY, REQUEST_OPENNEARBYMISSIONNOTIFICATIONACTIVITY);
    }
  }

  static void onRequestPermissionsResult(SettingsActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_OPENNEARBYMISSIONNOTIFICATIONACTIVITY:
        // On a target SDK below 23 the permission must also actually be held.
        if (!(PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENNEARBYMISSIONNOTIFICATIONACTIVITY)) && PermissionUtils.verifyPermissions(grantResults)) {
          target.openNearbyMissionNotificationActivity();
        }
        break;
      default:
        break;
    }
  }
}
