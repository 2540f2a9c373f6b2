/*
 * Routes three fragment actions through Android runtime permission checks. Each *WithCheck method
 * runs the action at once when PermissionUtils reports every listed permission held; otherwise it
 * asks the fragment to request them under its own request code. The fragment must forward its
 * permission result to onRequestPermissionsResult, which matches the code and runs the action only
 * if all results are granted. The storage-and-display path keeps its TaskDetails argument in a
 * static pending request so the grant can replay it. The directories path can first hand a request
 * object to the fragment's rationale UI.
 */
package ui.fragments.tasks;

import java.lang.ref.WeakReference;

import models.TaskDetails;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class TaskTakePhotoFragmentPermissionsDispatcher {

  /**
   * onRequestPermissionsResult tells the flows apart only by these codes, so 31, 32 and 33 must
   * stay distinct.
   */
  private static final int REQUEST_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL = 31;

  private TaskTakePhotoFragmentPermissionsDispatcher() {
  }

  /**
   * Remembers the TaskDetails argument so that grant() can replay
   * createDirectoriesAndDisplayPhotoFromUrl once storage access is allowed.
   */
  private static final class CreateDirectoriesAndDisplayPhotoFromUrlPermissionRequest implements GrantableRequest {

    /**
     * Held weakly so a pending request does not keep the fragment alive; every method returns
     * silently once it has been collected.
     */
    private final WeakReference<TaskTakePhotoFragment> weakTarget;

    private final TaskDetails taskDetails;

    private CreateDirectoriesAndDisplayPhotoFromUrlPermissionRequest(TaskTakePhotoFragment target, TaskDetails taskDetails) {
      this.weakTarget = new WeakReference<>(target);
      this.taskDetails = taskDetails;
    }

    @Override
    public void proceed() {
      TaskTakePhotoFragment target = weakTarget.get();
      if (target == null) return;
      target.requestPermissions(PERMISSION_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL, REQUEST_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL);
    }

    @Override
    public void cancel() {
    }

    @Override
    public void grant() {
      TaskTakePhotoFragment target = weakTarget.get();
      if (target == null) return;
      target.createDirectoriesAndDisplayPhotoFromUrl(taskDetails);
    }
  }

  /**
   * A single static slot, set just before a request is issued and read and cleared in
   * onRequestPermissionsResult; a second call before the result arrives replaces the first call's
   * TaskDetails.
   */
  private static GrantableRequest PENDING_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL;

  private static final String[] PERMISSION_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

  static void createDirectoriesAndDisplayPhotoFromUrlWithCheck(TaskTakePhotoFragment target,
      TaskDetails taskDetails) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL)) {
      target.createDirectoriesAndDisplayPhotoFromUrl(taskDetails);
    } else {
      // Stored before requesting because the result callback receives no TaskDetails of its own.
      PENDING_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL = new CreateDirectoriesAndDisplayPhotoFromUrlPermissionRequest(target, taskDetails);
      target.requestPermissions(PERMISSION_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL, REQUEST_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL);
    }
  }

  private static final int REQUEST_ONADDPHOTOVIDEOCLICK = 32;

  private static final String[] PERMISSION_ONADDPHOTOVIDEOCLICK = new String[]{"android.permission.CAMERA"};

  /**
   * A denial leaves nothing pending, since this action takes no argument to replay.
   */
  static void onAddPhotoVideoClickWithCheck(TaskTakePhotoFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_ONADDPHOTOVIDEOCLICK)) {
      target.onAddPhotoVideoClick();
    } else {
      target.requestPermissions(PERMISSION_ONADDPHOTOVIDEOCLICK, REQUEST_ONADDPHOTOVIDEOCLICK);
    }
  }

  private static final int REQUEST_CREATEDIRECTORIES = 33;

  /**
   * Given to the fragment's rationale UI: proceed() asks the system again, cancel() shows the
   * storage-denied message.
   */
  private static final class CreateDirectoriesPermissionRequest implements PermissionRequest {

    private final WeakReference<TaskTakePhotoFragment> weakTarget;

    private CreateDirectoriesPermissionRequest(TaskTakePhotoFragment target) {
      this.weakTarget = new WeakReference<>(target);
    }

    @Override
    public void proceed() {
      TaskTakePhotoFragment target = weakTarget.get();
      if (target == null) return;
      target.requestPermissions(PERMISSION_CREATEDIRECTORIES, REQUEST_CREATEDIRECTORIES);
    }

    @Override
    public void cancel() {
      TaskTakePhotoFragment target = weakTarget.get();
      if (target == null) return;
      target.showDeniedForExternalStorage();
    }
  }

  /**
   * Both permissions are needed; PermissionUtils treats the set as held only when each one is.
   */
  private static final String[] PERMISSION_CREATEDIRECTORIES = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};

  /**
   * Held runs the action, a rationale-worthy state defers to OnCameraShowRationale, and otherwise
   * the system request is made directly.
   */
  static void createDirectoriesWithCheck(TaskTakePhotoFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CREATEDIRECTORIES)) {
      target.createDirectories();
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSION_CREATEDIRECTORIES)) {
      target.OnCameraShowRationale(new CreateDirectoriesPermissionRequest(target));
    } else {
      target.requestPermissions(PERMISSION_CREATEDIRECTORIES, REQUEST_CREATEDIRECTORIES);
    }
  }

  static void onRequestPermissionsResult(TaskTakePhotoFragment target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL:
      // When the app targets below API 23 the grant array is not relied on; the actual permission
      // state decides, and the result is dropped if storage is still not held.
      if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL)) {
        return;
      }
      if (PermissionUtils.verifyPermissions(grantResults))  {
        if (PENDING_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL != null)   {
          PENDING_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL.grant();
        }
      }
      // Cleared on grant and on denial alike, so a later result cannot replay stale TaskDetails.
      PENDING_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL = null;
      break;
      case REQUEST_ONADDPHOTOVIDEOCLICK:
      if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_ONADDPHOTOVIDEOCLICK)) {
        return;
      }
      if (PermissionUtils.verifyPermissions(grantResults))  {
        target.onAddPhotoVideoClick();
      }
      break;
      case REQUEST_CREATEDIRECTORIES:
      if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CREATEDIRECTORIES)) {
        target.showDeniedForExternalStorage();
        return;
      }
      if (PermissionUtils.verifyPermissions(grantResults))  {
        target.createDirectories();
      } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSION_CREATEDIRECTORIES)) {
        target.showCameraNeverAskForExternalStorage();
      } else {
        target.showDeniedForExternalStorage();
      }
      break;
      default:
      break;
    }
  }
}
