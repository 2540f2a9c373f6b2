/*
 * Connects CountryCheckActivity to the runtime permission system for ACCESS_FINE_LOCATION.
 * checkCountryAvailabilityWithCheck either calls checkCountryAvailability at once or requests the
 * permission with request code 12, and onRequestPermissionsResult routes the answer for that code
 * to the grant, denied or never-ask-again handler.
 */
package ui.activity;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class CountryCheckActivityPermissionsDispatcher {
  private static final int REQUEST_CHECKCOUNTRYAVAILABILITY = 12;

  private static final String[] PERMISSION_CHECKCOUNTRYAVAILABILITY = new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION};

  private CountryCheckActivityPermissionsDispatcher() {
  }

  static void checkCountryAvailabilityWithCheck(CountryCheckActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CHECKCOUNTRYAVAILABILITY)) {
      target.checkCountryAvailability();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_CHECKCOUNTRYAVAILABILITY, REQUEST_CHECKCOUNTRYAVAILABILITY);
    }
  }

  static void onRequestPermissionsResult(CountryCheckActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CHECKCOUNTRYAVAILABILITY:
        // For apps targeting below API 23, the live permission state is checked directly rather
        // than grantResults; if the permission is still missing, it counts as a denial.
        if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_CHECKCOUNTRYAVAILABILITY)) {
          target.showDeniedForLocation();
          return;
        }

        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.checkCountryAvailability();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_CHECKCOUNTRYAVAILABILITY)) {
          target.showNeverAskForLocation();
        } else {
          target.showDeniedForLocation();
        }
        break;
      default:
        break;
    }
  }
}
