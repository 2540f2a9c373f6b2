/*
 * Applies the permission gating to TaskTakeVideoAndShareOnSocialRevampFragment, using request
 * codes 6 to 8. Each static WithCheck method runs its fragment method immediately when permissions
 * are held; otherwise it asks the fragment to request them. The fragment must forward the system's
 * answer to onRequestPermissionsResult, which picks the action by code and calls the action or a
 * denial callback. The storage-only path keeps its TaskDetails in a static pending request across
 * the dialog. The storage-and-camera path can detour through the fragment's rationale UI, which
 * resumes or cancels through a request object.
 */
package com.solnovel.revamp.fragment;

import java.lang.ref.WeakReference;

import models.TaskDetails;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Used only through its static methods; the private constructor blocks instances.
 */
final class TaskTakeVideoAndShareOnSocialRevampFragmentPermissionsDispatcher {

    /**
     * Numbered after the two other dispatchers' codes (0 to 5), so no result can be handled by the
     * wrong case.
     */
    private static final int REQUEST_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL = 6;

    /**
     * Set when storage permission is requested and consumed by the result handler. It is static,
     * so it is shared across fragment instances, and a newer request overwrites an older one.
     */
    private static GrantableRequest PENDING_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL;

    private static final String[] PERMISSION_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

    private static final int REQUEST_ONADDPHOTOVIDEOCLICK = 7;

    private static final String[] PERMISSION_ONADDPHOTOVIDEOCLICK = new String[]{"android.permission.CAMERA"};

    private static final int REQUEST_CREATEDIRECTORIES = 8;

    /**
     * Both entries are tested together: the permission checks succeed only if storage and camera
     * are both granted.
     */
    private static final String[] PERMISSION_CREATEDIRECTORIES = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE","android.permission.CAMERA"};

    private TaskTakeVideoAndShareOnSocialRevampFragmentPermissionsDispatcher() {
    }

    /**
     * Already granted means an immediate call. Otherwise taskDetails is captured in the pending
     * request so the same call can be replayed once permission is granted.
     */
    static void createDirectoriesAndDisplayPhotoFromUrlWithCheck(TaskTakeVideoAndShareOnSocialRevampFragment target, TaskDetails taskDetails) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL)) {
            target.createDirectoriesAndDisplayPhotoFromUrl(taskDetails);
        } else {
            PENDING_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL = new CreateDirectoriesAndDisplayPhotoFromUrlPermissionRequest(target, taskDetails);
            target.requestPermissions(PERMISSION_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL
                    , REQUEST_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL);
        }
    }

    /**
     * No pending object is needed, since the result handler can call onAddPhotoVideoClick directly
     * without arguments.
     */
    static void onAddPhotoVideoClickWithCheck(TaskTakeVideoAndShareOnSocialRevampFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_ONADDPHOTOVIDEOCLICK)) {
            target.onAddPhotoVideoClick();
        } else {
            target.requestPermissions(PERMISSION_ONADDPHOTOVIDEOCLICK
                    , REQUEST_ONADDPHOTOVIDEOCLICK);
        }
    }

    static void createDirectoriesWithCheck(TaskTakeVideoAndShareOnSocialRevampFragment target) {


        boolean hasPermission = PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CREATEDIRECTORIES);
        if (hasPermission) {
            target.createDirectories();
        } else {
            // Holds the system's advice on whether to explain the request first, not a grant
            // state.
            boolean hasPermissionTemp = PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSION_CREATEDIRECTORIES);

            if (hasPermissionTemp) {
                // Hands control to the fragment, whose rationale UI is expected to resume the
                // request with proceed() or abandon it with cancel().
                target.OnCameraShowRationale(new CreateDirectoriesPermissionRequest(target));
            } else {
                target.requestPermissions(PERMISSION_CREATEDIRECTORIES
                        , REQUEST_CREATEDIRECTORIES);
            }
        }
    }

    /**
     * Fed by the fragment's onRequestPermissionsResult. It matches the code to an action; other
     * codes fall through to default and are ignored.
     */
    static void onRequestPermissionsResult(TaskTakeVideoAndShareOnSocialRevampFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {

            case REQUEST_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL:
                // If the app targets an SDK below 23, the permission is tested directly instead of
                // trusting the array; a failed test exits without any callback.
                if ((PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL))) {
                    return;
                }
                // Example: grantResults {0} (PackageManager.PERMISSION_GRANTED) with a stored
                // request calls grant(), which runs createDirectoriesAndDisplayPhotoFromUrl with
                // the saved TaskDetails.
                if (PermissionUtils.verifyPermissions(grantResults) && PENDING_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL != null) {
                    PENDING_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL.grant();
                }
                // Cleared whether or not the grant ran, so each stored request is answered at most
                // once.
                PENDING_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL = null;
                break;

            case REQUEST_ONADDPHOTOVIDEOCLICK:
                // The action runs when the pre-23 guard passes and every grant succeeded. A
                // refusal here triggers no message.
                if (!(PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_ONADDPHOTOVIDEOCLICK)) && PermissionUtils.verifyPermissions(grantResults)) {
                    target.onAddPhotoVideoClick();
                }
                break;

            case REQUEST_CREATEDIRECTORIES:

                // This case alone reports the failed pre-23 check as a denial to the fragment.
                if ((PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23) && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CREATEDIRECTORIES)) {
                    target.showDeniedForExternalStorage();
                    return;
                }

                // Both storage and camera must come back granted. For example, {0, -1} falls to
                // the denial branch.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    // PERMISSION GRANTED

                    target.createDirectories();


                } else {

                    // Checked after the refusal: false means the system will not prompt again, so
                    // the fragment shows the never-ask message.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSION_CREATEDIRECTORIES)) {
                        // NEVER ASK AGAIN
                        target.showCameraNeverAskForExternalStorage();

                    } else {
                        // PERMISSION DENIED
                        target.showDeniedForExternalStorage();
                    }
                }
                break;

            default:

                break;
        }
    }

    /**
     * Keeps the fragment and TaskDetails so grant() can complete the deferred call when the dialog
     * returns.
     */
    private static final class CreateDirectoriesAndDisplayPhotoFromUrlPermissionRequest implements GrantableRequest {

        /**
         * A weak hold, so the static pending field never keeps a finished fragment alive. Every
         * callback exits if it has been collected.
         */
        private final WeakReference<TaskTakeVideoAndShareOnSocialRevampFragment> weakTarget;

        private final TaskDetails taskDetails;

        private CreateDirectoriesAndDisplayPhotoFromUrlPermissionRequest(TaskTakeVideoAndShareOnSocialRevampFragment target, TaskDetails taskDetails) {
            this.weakTarget = new WeakReference<>(target);
            this.taskDetails = taskDetails;
        }

        @Override
        public void proceed() {
            TaskTakeVideoAndShareOnSocialRevampFragment target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(PERMISSION_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL
                    , REQUEST_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL);
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
            TaskTakeVideoAndShareOnSocialRevampFragment target = weakTarget.get();
            if (target == null) return;
            target.createDirectoriesAndDisplayPhotoFromUrl(taskDetails);
        }
    }

    /**
     * Given to the fragment's rationale UI. proceed() re-requests both permissions under the same
     * code, and cancel() reports a denial.
     */
    private static final class CreateDirectoriesPermissionRequest implements PermissionRequest {

        private final WeakReference<TaskTakeVideoAndShareOnSocialRevampFragment> weakTarget;

        private CreateDirectoriesPermissionRequest(TaskTakeVideoAndShareOnSocialRevampFragment target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            TaskTakeVideoAndShareOnSocialRevampFragment target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(PERMISSION_CREATEDIRECTORIES
                    , REQUEST_CREATEDIRECTORIES);
        }

        @Override
        public void cancel() {
            TaskTakeVideoAndShareOnSocialRevampFragment target = weakTarget.get();
            if (target == null) return;

            target.showDeniedForExternalStorage();
        }
    }
}
