/*
 * Gates two TaskRecordVideoFragment actions behind runtime permissions: createDirectories needs
 * storage and camera, while onAddPhotoVideoClick needs only the camera. Each WithCheck method runs
 * its action at once when every permission is held. Otherwise it either asks the fragment to show
 * a rationale (directories only) or calls requestPermissions with its own request code. The
 * fragment must forward its onRequestPermissionsResult here, where the request code picks the
 * branch and the result decides between running the action and reporting denial.
 */
package ui.fragments.tasks;

import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class TaskRecordVideoFragmentPermissionsDispatcher {

    /**
     * Request codes route results back to the matching action in onRequestPermissionsResult, so
     * they must differ from any other code the fragment requests with.
     */
    private static final int REQUEST_CREATEDIRECTORIES = 27;

    private static final int REQUEST_ONADDPHOTOVIDEOCLICK = 28;

    private static final String[] PERMISSION_CREATEDIRECTORIES = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};

    private static final String[] PERMISSION_ONADDPHOTOVIDEOCLICK = new String[]{"android.permission.CAMERA"};

    private TaskRecordVideoFragmentPermissionsDispatcher() {
    }

    static void createDirectoriesWithCheck(@NonNull TaskRecordVideoFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CREATEDIRECTORIES)) {
            target.createDirectories();
        } else {
            // True when the user denied before without blocking further prompts, so the fragment
            // shows its rationale and the request object decides whether to ask again.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSION_CREATEDIRECTORIES)) {
                target.OnCameraShowRationale(new CreateDirectoriesPermissionRequest(target));
            } else {
                target.requestPermissions(PERMISSION_CREATEDIRECTORIES, REQUEST_CREATEDIRECTORIES);
            }
        }
    }

    static void onAddPhotoVideoClickWithCheck(@NonNull TaskRecordVideoFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_ONADDPHOTOVIDEOCLICK)) {
            target.onAddPhotoVideoClick();
        } else {
            target.requestPermissions(PERMISSION_ONADDPHOTOVIDEOCLICK, REQUEST_ONADDPHOTOVIDEOCLICK);
        }
    }

    static void onRequestPermissionsResult(@NonNull TaskRecordVideoFragment target, int requestCode, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CREATEDIRECTORIES:
                // When the app targets below API 23, the permissions actually held decide the
                // outcome instead of grantResults, and missing ones count as denial.
                if ((PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CREATEDIRECTORIES))) {
                    target.showDeniedForExternalStorage();
                    return;
                }

                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.createDirectories();
                } else {
                    // No rationale after a denial means the user chose never to be asked again, so
                    // the never-ask handler runs instead of the plain denied one.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSION_CREATEDIRECTORIES)) {
                        target.showCameraNeverAskForExternalStorage();
                    } else {
                        target.showDeniedForExternalStorage();
                    }
                }
                break;
            case REQUEST_ONADDPHOTOVIDEOCLICK:
                // A camera denial for this action returns without any message, unlike the
                // directories case.
                if ((PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_ONADDPHOTOVIDEOCLICK))) {
                    return;
                }

                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.onAddPhotoVideoClick();
                } else {
                    return;
                }
                break;
            default:
                break;
        }
    }

    private static final class CreateDirectoriesPermissionRequest implements PermissionRequest {
        /**
         * Weak reference so a request held while the rationale is shown does not keep a destroyed
         * fragment alive; proceed and cancel do nothing once it is collected.
         */
        private final WeakReference<TaskRecordVideoFragment> weakTarget;

        private CreateDirectoriesPermissionRequest(TaskRecordVideoFragment target) {
            this.weakTarget = new WeakReference<TaskRecordVideoFragment>(target);
        }

        public void proceed() {
            TaskRecordVideoFragment target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            target.requestPermissions(PERMISSION_CREATEDIRECTORIES, REQUEST_CREATEDIRECTORIES);
        }

        public void cancel() {
            TaskRecordVideoFragment target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            target.showDeniedForExternalStorage();
        }
    }
}
