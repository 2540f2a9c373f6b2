/*
 * Gates LinkedProfilesActivity.addGoogleAccountAction behind the GET_ACCOUNTS runtime permission.
 * addGoogleAccountActionWithCheck runs the action at once when the permission is held, otherwise
 * asks the system with request code 14. The activity must pass its results to
 * onRequestPermissionsResult, which then runs the action or the denied or never-ask callback.
 */
package ui.activity;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class LinkedProfilesActivityPermissionsDispatcher {
  private static final int REQUEST_ADDGOOGLEACCOUNTACTION = 14;

  private static final String[] PERMISSION_ADDGOOGLEACCOUNTACTION = new String[] {
      "android.permission.GET_ACCOUNTS" };

  private LinkedProfilesActivityPermissionsDispatcher() {
  }

  static void addGoogleAccountActionWithCheck(LinkedProfilesActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ADDGOOGLEACCOUNTACTION)) {
      target.addGoogleAccountAction();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_ADDGOOGLEACCOUNTACTION, REQUEST_ADDGOOGLEACCOUNTACTION);
    }
  }

  static void onRequestPermissionsResult(LinkedProfilesActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_ADDGOOGLEACCOUNTACTION:
        // For apps targeting below API 23, the live grant state is checked instead of
        // grantResults.
        if ((PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_ADDGOOGLEACCOUNTACTION))) {
          target.showDeniedForGetAccounts();
        } else {
          if (PermissionUtils.verifyPermissions(grantResults)) {
            target.addGoogleAccountAction();
          } else {
            // After a denial, a false rationale answer means the user chose never to be asked
            // again.
            if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ADDGOOGLEACCOUNTACTION)) {
              target.showNeverAskForGetAccounts();
            } else {
              target.showDeniedForGetAccounts();
            }
          }
        }
        break;
      default:
        break;
    }
  }
}
