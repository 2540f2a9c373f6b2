/*
 * Runs the fragment's media recorder and player setup only once audio and storage permissions are
 * held: the check method either calls the setup at once or requests them with code 26, and the
 * fragment must forward its permission result here.
 */
package ui.fragments.tasks;

import permissions.dispatcher.PermissionUtils;

final class TaskRecordAudioFragmentPermissionsDispatcher {

  private static final int REQUEST_INITMEDIARECORDERANDPLAYER = 26;

  private static final String[] PERMISSION_INITMEDIARECORDERANDPLAYER =
      new String[]{"android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

  private TaskRecordAudioFragmentPermissionsDispatcher() {
  }

  static void initMediaRecorderAndPlayerWithCheck(TaskRecordAudioFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_INITMEDIARECORDERANDPLAYER)) {
      target.initMediaRecorderAndPlayer();
    } else {
      // The literal 26 matches the request code that the result handler switches on.
      target.requestPermissions(PERMISSION_INITMEDIARECORDERANDPLAYER, 26);
    }
  }

  static void onRequestPermissionsResult(TaskRecordAudioFragment target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_INITMEDIARECORDERANDPLAYER:
        // Below target SDK 23 the permissions must also be held now; a refusal or another request
        // code calls nothing.
        if ((PermissionUtils.getTargetSdkVersion(target.getActivity()) >= 23 || PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_INITMEDIARECORDERANDPLAYER))
            && PermissionUtils.verifyPermissions(grantResults)) {
          target.initMediaRecorderAndPlayer();
          return;
        }
        break;
      default:
        break;
    }
  }

}
