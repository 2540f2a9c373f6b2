/*
 * Guards two LoginActivity actions with runtime permissions: onClickCheckPermission behind
 * ACCESS_FINE_LOCATION with request code 15, and onGooglePlusLoginClick behind GET_ACCOUNTS with
 * code 16. Each WithCheck method runs its action at once when the permission is held, otherwise
 * asks the system. The activity forwards its results to onRequestPermissionsResult, which switches
 * on the code and runs the action, the denied callback or the never-ask callback. The clicked View
 * is kept in a static pending request so the click can be replayed after a grant.
 */
package ui.activity;

import android.support.v4.app.ActivityCompat;
import android.view.View;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class LoginActivityPermissionsDispatcher {
  private static final int REQUEST_ONCLICKCHECKPERMISSION = 15;

  /**
   * Holds the one click waiting for a location answer; a newer request overwrites it, and every
   * result for code 15 clears it.
   */
  private static GrantableRequest PENDING_ONCLICKCHECKPERMISSION;

  private static final String[] PERMISSION_ONCLICKCHECKPERMISSION = new String[] {
      "android.permission.ACCESS_FINE_LOCATION" };

  private static final int REQUEST_ONGOOGLEPLUSLOGINCLICK = 16;

  private static final String[] PERMISSION_ONGOOGLEPLUSLOGINCLICK = new String[] {
      "android.permission.GET_ACCOUNTS" };

  private LoginActivityPermissionsDispatcher() {
  }

  static void onClickCheckPermissionWithCheck(LoginActivity target, View view) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ONCLICKCHECKPERMISSION)) {
      target.onClickCheckPermission(view);
    } else {
      PENDING_ONCLICKCHECKPERMISSION = new OnClickCheckPermissionPermissionRequest(target, view);
      ActivityCompat.requestPermissions(target, PERMISSION_ONCLICKCHECKPERMISSION, REQUEST_ONCLICKCHECKPERMISSION);
    }
  }

  static void onGooglePlusLoginClickWithCheck(LoginActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ONGOOGLEPLUSLOGINCLICK)) {
      target.onGooglePlusLoginClick();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_ONGOOGLEPLUSLOGINCLICK, REQUEST_ONGOOGLEPLUSLOGINCLICK);
    }
  }

  static void onRequestPermissionsResult(LoginActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_ONCLICKCHECKPERMISSION:
        // For apps targeting below API 23, the live grant state is checked instead of
        // grantResults.
        if ((PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_ONCLICKCHECKPERMISSION))) {
          target.showDeniedForLocation();
        } else {
          if (PermissionUtils.verifyPermissions(grantResults)) {
            if (PENDING_ONCLICKCHECKPERMISSION != null) {
              PENDING_ONCLICKCHECKPERMISSION.grant();
            }
          } else {
            // A false rationale answer after a denial means never-ask-again was chosen.
            if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ONCLICKCHECKPERMISSION)) {
              target.showNeverAskForLocation();
            } else {
              target.showDeniedForLocation();
            }
          }
        }
        // Cleared on every outcome so a stale View can't be replayed by a later result.
        PENDING_ONCLICKCHECKPERMISSION = null;
        break;
      case REQUEST_ONGOOGLEPLUSLOGINCLICK:
        if ((PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_ONGOOGLEPLUSLOGINCLICK))) {
          target.showDeniedForGetAccounts();
        } else {
          if (PermissionUtils.verifyPermissions(grantResults)) {
            // The Google action takes no arguments, so it needs no pending request and is simply
            // called again.
            target.onGooglePlusLoginClick();
          } else {
            if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ONGOOGLEPLUSLOGINCLICK)) {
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

  /**
   * Holds the activity weakly and the clicked View; each method returns quietly if the activity is
   * gone. grant replays the click, proceed asks again and cancel reports a denial.
   */
  private static final class OnClickCheckPermissionPermissionRequest implements GrantableRequest {
    private final WeakReference<LoginActivity> weakTarget;

    private final View view;

    private OnClickCheckPermissionPermissionRequest(LoginActivity target, View view) {
      this.weakTarget = new WeakReference<LoginActivity>(target);
      this.view = view;
    }

    @Override
    public void proceed() {
      LoginActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_ONCLICKCHECKPERMISSION, REQUEST_ONCLICKCHECKPERMISSION);
    }

    @Override
    public void cancel() {
      LoginActivity target = weakTarget.get();
      if (target == null) return;
      target.showDeniedForLocation();
    }

    @Override
    public void grant() {
      LoginActivity target = weakTarget.get();
      if (target == null) return;
      target.onClickCheckPermission(view);
    }
  }
}
