/*
 * Only calls MissionDetailsActivity.getLocationPermission once the fine and coarse location
 * permissions are held. getLocationPermissionWithCheck calls it at once when both are held, or
 * else requests them under code 18. onRequestPermissionsResult, given the activity's result, calls
 * it only when that code comes back granted.
 */
package ui.activity;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class MissionDetailsActivityPermissionsDispatcher {

	private static final int REQUEST_GETLOCATIONPERMISSION = 18;

	private static final String[] PERMISSION_GETLOCATIONPERMISSION = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};


	private MissionDetailsActivityPermissionsDispatcher() {
	}

	static void getLocationPermissionWithCheck(MissionDetailsActivity target) {
		if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETLOCATIONPERMISSION)) {
			target.getLocationPermission();
		} else {
			ActivityCompat.requestPermissions(target, PERMISSION_GETLOCATIONPERMISSION, REQUEST_GETLOCATIONPERMISSION);
		}
	}

	static void onRequestPermissionsResult(MissionDetailsActivity target, int requestCode, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_GETLOCATIONPERMISSION:
				// Below target SDK 23 the permissions must really be held, and in every case all
				// grant results must be granted; otherwise nothing is called.
				if ((PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_GETLOCATIONPERMISSION))
						|| !PermissionUtils.verifyPermissions(grantResults)) {
					break;
				}
				target.getLocationPermission();
				break;
			default:
				break;
		}
	}
}
