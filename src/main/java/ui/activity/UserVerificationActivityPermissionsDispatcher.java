/*
 * Guards two verification dialogs behind the same pair of runtime permissions, camera and
 * external-storage write. The activity calls one of the two WithCheck methods. If both permissions
 * are already granted the dialog opens at once; otherwise the activity's rationale callback
 * receives a pending request object, or the system prompt is shown with a request code that
 * identifies the dialog. The activity must forward its permission results to
 * onRequestPermissionsResult, which uses that code to open the matching dialog or report a denial.
 */
package ui.activity;

import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class UserVerificationActivityPermissionsDispatcher {
  /**
   * Request codes 21 and 22 tie each system prompt's answer back to its dialog, so they must stay
   * distinct and match the cases in onRequestPermissionsResult.
   */
  private final static int REQUEST_OPENVERIFYGOVIDDIALOG =  21;

  private static final String[] PERMISSION_OPENVERIFYGOVIDDIALOG = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};

  private final static int REQUEST_OPENVERIFYBUSINESSCARDDIALOG =  22;

  /**
   * The business-card flow needs the same permissions as the gov-ID flow.
   */
  private static final String[] PERMISSION_OPENVERIFYBUSINESSCARDDIALOG = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};

  private UserVerificationActivityPermissionsDispatcher() {
  }

  static void openVerifyGovIdDialogWithCheck(UserVerificationActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENVERIFYGOVIDDIALOG)) {
      target.openVerifyGovIdDialog();
    } else {
      // The rationale path runs when the system reports an earlier denial without never-ask. The
      // request object then lets the activity prompt again through proceed or report denial
      // through cancel.
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_OPENVERIFYGOVIDDIALOG)) {
        target.OnCameraShowRationale(new OpenVerifyGovIdDialogPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_OPENVERIFYGOVIDDIALOG, REQUEST_OPENVERIFYGOVIDDIALOG);
      }
    }
  }

  /**
   * Same steps as the gov-ID flow.
   */
  static void openVerifyBusinessCardDialogWithCheck(UserVerificationActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENVERIFYBUSINESSCARDDIALOG)) {
      target.openVerifyBusinessCardDialog();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_OPENVERIFYBUSINESSCARDDIALOG)) {
        target.OnCameraShowRationale(new OpenVerifyBusinessCardDialogPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_OPENVERIFYBUSINESSCARDDIALOG, REQUEST_OPENVERIFYBUSINESSCARDDIALOG);
      }
    }
  }

  /**
   * Each request code has three outcomes. On apps targeting below Android M, a permission that is
   * still missing counts as denied whatever grantResults holds. If every permission was granted,
   * the dialog opens. Otherwise, no rationale after a denial means never-ask was chosen, so the
   * never-ask callback runs instead of the plain denied one.
   */
  static void onRequestPermissionsResult(UserVerificationActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_OPENVERIFYGOVIDDIALOG:
        if ((PermissionUtils.getTargetSdkVersion(target) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENVERIFYGOVIDDIALOG))) {
          target.showDeniedForExternalStorage();
        } else   if (PermissionUtils.verifyPermissions(grantResults)) {
          target.openVerifyGovIdDialog();
        } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_OPENVERIFYGOVIDDIALOG)) {
            target.showCameraNeverAskForExternalStorage();
          } else {
            target.showDeniedForExternalStorage();
          }
        }
        break;
      case REQUEST_OPENVERIFYBUSINESSCARDDIALOG:
        if ((PermissionUtils.getTargetSdkVersion(target) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENVERIFYBUSINESSCARDDIALOG))) {
          target.showDeniedForExternalStorage();
        } else   if (PermissionUtils.verifyPermissions(grantResults)) {
          target.openVerifyBusinessCardDialog();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_OPENVERIFYBUSINESSCARDDIALOG)) {
          target.showCameraNeverAskForExternalStorage();
        } else {
          target.showDeniedForExternalStorage();
        }
        break;
      default:
        break;
    }
  }

  /**
   * Holds the activity only weakly, so a pending rationale prompt does not keep a destroyed
   * activity alive; proceed and cancel do nothing once the activity has been collected.
   */
  private static final class OpenVerifyGovIdDialogPermissionRequest implements PermissionRequest {
    private final WeakReference<UserVerificationActivity> weakTarget;

    private OpenVerifyGovIdDialogPermissionRequest(UserVerificationActivity target) {
      this.weakTarget = new WeakReference<>(target);
    }

    @Override
    public void proceed() {
      UserVerificationActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_OPENVERIFYGOVIDDIALOG, REQUEST_OPENVERIFYGOVIDDIALOG);
    }

    @Override
    public void cancel() {
      UserVerificationActivity target = weakTarget.get();
      if (target == null) return;
      target.showDeniedForExternalStorage();
    }
  }

  /**
   * Behaves like the gov-ID request object, but with the business-card permissions and request
   * code 22.
   */
  private static final class OpenVerifyBusinessCardDialogPermissionRequest implements PermissionRequest {
    private final WeakReference<UserVerificationActivity> weakTarget;

    private OpenVerifyBusinessCardDialogPermissionRequest(UserVerificationActivity target) {
      this.weakTarget = new WeakReference<>(target);
    }

    @Override
    public void proceed() {
      UserVerificationActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_OPENVERIFYBUSINESSCARDDIALOG, REQUEST_OPENVERIFYBUSINESSCARDDIALOG);
    }

    @Override
    public void cancel() {
      UserVerificationActivity target = weakTarget.get();
      if (target == null) return;
      target.showDeniedForExternalStorage();
    }
  }
}
