/*
 * Checks for and requests the fine-location permission on behalf of MissionsMapFragment.
 * registerMyLocationListenerWithCheck either registers the fragment's location listener at once or
 * requests the permission with request code 23. The fragment must forward its permission result to
 * onRequestPermissionsResult, which registers the listener on a grant or calls one of the
 * fragment's denied or never-ask handlers.
 */
package ui.fragments;

import permissions.dispatcher.PermissionUtils;

final class MissionsMapFragmentPermissionsDispatcher {
  private static final int REQUEST_REGISTERMYLOCATIONLISTENER = 23;

  private static final String[] PERMISSION_REGISTERMYLOCATIONLISTENER = new String[] {"android.permission.ACCESS_FINE_LOCATION"};

  private MissionsMapFragmentPermissionsDispatcher() {
  }

  static void registerMyLocationListenerWithCheck(MissionsMapFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_REGISTERMYLOCATIONLISTENER)) {
      target.registerMyLocationListener();
    } else {
      target.requestPermissions(PERMISSION_REGISTERMYLOCATIONLISTENER, REQUEST_REGISTERMYLOCATIONLISTENER);
    }
  }

  static void onRequestPermissionsResult(MissionsMapFragment target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_REGISTERMYLOCATIONLISTENER:
      // For apps targeting below SDK 23, the current permission state decides the outcome instead
      // of grantResults.
      if ((PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23
          && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_REGISTERMYLOCATIONLISTENER))){
            target.showDeniedForLocation();
      }
      else if (PermissionUtils.verifyPermissions(grantResults)) {
          target.registerMyLocationListener();
      } else {
        // After a denial, a rationale the system would no longer show means the user chose not to
        // be asked again.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSION_REGISTERMYLOCATIONLISTENER)) {
          target.showNeverAskForLocation();
        } else {
          target.showDeniedForLocation();
        }
      }
      break;
      default:
      break;
    }
  }
}
