/*
 * Routes the pin-sending action through a check for READ_SMS and RECEIVE_SMS. If both are held,
 * onSendPinClick runs at once; otherwise they are requested under code 19, and
 * onRequestPermissionsResult later calls onSendPinClick or onSmsPermissionDenied.
 */
package ui.activity;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class MobileVerificationActivityPermissionsDispatcher {
  private static final int REQUEST_ONSENDPINCLICK = 19;

  private static final String[] PERMISSION_ONSENDPINCLICK = new String[] {"android.permission.READ_SMS", "android.permission.RECEIVE_SMS"};

  private MobileVerificationActivityPermissionsDispatcher() {
  }

  static void onSendPinClickWithCheck(MobileVerificationActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ONSENDPINCLICK)) {
      target.onSendPinClick();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_ONSENDPINCLICK, REQUEST_ONSENDPINCLICK);
    }
  }

  static void onRequestPermissionsResult(MobileVerificationActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_ONSENDPINCLICK:
      // With a target SDK below 23 permissions are not asked for at runtime, so the grant results
      // are ignored and the current permission state decides.
      if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_ONSENDPINCLICK)) {
          target.onSmsPermissionDenied();
          return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.onSendPinClick();
        } else {
          target.onSmsPermissionDenied();
        }
        break;
      default:
        break;
    }
  }
}
