/*
 * Gates two TaskTakeInstagramPhotoFragment actions behind runtime permissions:
 * onAddPhotoVideoClick needs the camera, and createDirectories needs external storage write. Each
 * WithCheck method runs its action when the permission is held. Otherwise it shows the matching
 * camera or storage rationale when the system advises one, and requests the permission with its
 * own code when it does not. The fragment forwards its permission results to
 * onRequestPermissionsResult, which runs the action on grant and calls a never-ask handler only
 * when the user has blocked further prompts.
 */
package ui.fragments.tasks;

import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class TaskTakeInstagramPhotoFragmentPermissionsDispatcher {

    /**
     * Codes 29 and 30 tell the two requests apart in onRequestPermissionsResult and must not
     * collide with other codes the fragment uses.
     */
    private static final int REQUEST_ONADDPHOTOVIDEOCLICK = 29;

    private static final int REQUEST_CREATEDIRECTORIES = 30;

    private static final String[] PERMISSION_ONADDPHOTOVIDEOCLICK = new String[]{"android.permission.CAMERA"};

    private static final String[] PERMISSION_CREATEDIRECTORIES = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

    private TaskTakeInstagramPhotoFragmentPermissionsDispatcher() {
    }

    static void onAddPhotoVideoClickWithCheck(@NonNull TaskTakeInstagramPhotoFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_ONADDPHOTOVIDEOCLICK)) {
            target.onAddPhotoVideoClick();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSION_ONADDPHOTOVIDEOCLICK)) {
                // The request object lets the rationale UI either request the camera again through
                // proceed or drop the action through cancel.
                target.OnCameraShowRationale(new OnAddPhotoVideoClickPermissionRequest(target));
            } else {
                target.requestPermissions(PERMISSION_ONADDPHOTOVIDEOCLICK, REQUEST_ONADDPHOTOVIDEOCLICK);
            }
        }
    }

    static void createDirectoriesWithCheck(@NonNull TaskTakeInstagramPhotoFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CREATEDIRECTORIES)) {
            target.createDirectories();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSION_CREATEDIRECTORIES)) {
                target.OnStorageShowRationale(new CreateDirectoriesPermissionRequest(target));
            } else {
                target.requestPermissions(PERMISSION_CREATEDIRECTORIES, REQUEST_CREATEDIRECTORIES);
            }
        }
    }

    static void onRequestPermissionsResult(@NonNull TaskTakeInstagramPhotoFragment target, int requestCode, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ONADDPHOTOVIDEOCLICK:
                // For apps targeting below API 23, the permissions actually held decide the
                // outcome rather than grantResults; if any are missing, nothing happens.
                if ((PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_ONADDPHOTOVIDEOCLICK))) {
                    return;
                }

                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.onAddPhotoVideoClick();
                } else {
                    // A plain denial, where the system would still show a rationale, produces no
                    // message; only a permanent denial reaches the never-ask handler.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSION_ONADDPHOTOVIDEOCLICK)) {
                        target.showCameraNeverAskForExternalStorage();
                    }
                }
                break;
            case REQUEST_CREATEDIRECTORIES:
                if ((PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CREATEDIRECTORIES))) {
                    return;
                }

                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.createDirectories();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSION_CREATEDIRECTORIES)) {
                        target.showStorageNeverAskForExternalStorage();
                    }
                }
                break;
            default:
                break;
        }
    }

    private static final class OnAddPhotoVideoClickPermissionRequest implements PermissionRequest {
        /**
         * Weak reference so a pending rationale does not keep a destroyed fragment alive; proceed
         * does nothing once the fragment is gone.
         */
        private final WeakReference<TaskTakeInstagramPhotoFragment> weakTarget;

        private OnAddPhotoVideoClickPermissionRequest(TaskTakeInstagramPhotoFragment target) {
            this.weakTarget = new WeakReference<TaskTakeInstagramPhotoFragment>(target);
        }

        public void proceed() {
            TaskTakeInstagramPhotoFragment target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            target.requestPermissions(PERMISSION_ONADDPHOTOVIDEOCLICK, REQUEST_ONADDPHOTOVIDEOCLICK);
        }

        /**
         * Cancelling the rationale leaves the action undone and shows no message.
         */
        public void cancel() {
        }
    }

    private static final class CreateDirectoriesPermissionRequest implements PermissionRequest {
        private final WeakReference<TaskTakeInstagramPhotoFragment> weakTarget;

        private CreateDirectoriesPermissionRequest(TaskTakeInstagramPhotoFragment target) {
            this.weakTarget = new WeakReference<TaskTakeInstagramPhotoFragment>(target);
        }

        public void proceed() {
            TaskTakeInstagramPhotoFragment target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            target.requestPermissions(PERMISSION_CREATEDIRECTORIES, REQUEST_CREATEDIRECTORIES);
        }

        /**
         * Same for storage: declining the rationale simply skips createDirectories.
         */
        public void cancel() {
        }
    }
}
