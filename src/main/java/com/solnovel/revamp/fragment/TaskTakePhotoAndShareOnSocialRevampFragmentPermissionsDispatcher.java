/*
 * Gates three actions of TaskTakePhotoAndShareOnSocialRevampFragment behind Android runtime
 * permissions. Each WithCheck method runs the fragment method at once when the permissions are
 * already held; otherwise it asks the fragment to request them under a request code. The fragment
 * is expected to pass its permission result to onRequestPermissionsResult, which maps the code
 * back to the action and either runs it or calls the fragment's denial callbacks. The storage-only
 * action keeps its TaskDetails in a static pending request between the request and the result. The
 * storage-and-camera action can first go through the fragment's rationale UI.
 */
package com.solnovel.revamp.fragment;

import java.lang.ref.WeakReference;

import models.TaskDetails;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Not instantiable: every entry point is static and takes the fragment as an explicit target.
 */
final class TaskTakePhotoAndShareOnSocialRevampFragmentPermissionsDispatcher {

    /**
     * Codes 0 to 2 here do not overlap 3 to 5 and 6 to 8 in the sibling dispatchers, so each
     * result code points to exactly one action.
     */
    private static final int REQUEST_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL = 0;

    /**
     * Holds the request, with its TaskDetails, from the moment permission is asked until the
     * result arrives. Because it is static, every fragment instance shares it, and a second
     * request made before the result replaces the first.
     */
    private static GrantableRequest PENDING_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL;

    private static final String[] PERMISSION_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

    private static final int REQUEST_ONADDPHOTOVIDEOCLICK = 1;

    private static final String[] PERMISSION_ONADDPHOTOVIDEOCLICK = new String[]{"android.permission.CAMERA"};

    private static final int REQUEST_CREATEDIRECTORIES = 2;

    /**
     * Both permissions must be granted, because hasSelfPermissions and verifyPermissions pass only
     * when every entry is granted.
     */
    private static final String[] PERMISSION_CREATEDIRECTORIES = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE","android.permission.CAMERA"};

    private TaskTakePhotoAndShareOnSocialRevampFragmentPermissionsDispatcher() {
    }

    /**
     * If storage permission is not held, the taskDetails is saved in the pending request so that
     * onRequestPermissionsResult can repeat the call with the same argument. This path has no
     * rationale step.
     */
    static void createDirectoriesAndDisplayPhotoFromUrlWithCheck(TaskTakePhotoAndShareOnSocialRevampFragment target, TaskDetails taskDetails) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL)) {
            target.createDirectoriesAndDisplayPhotoFromUrl(taskDetails);
        } else {
            PENDING_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL = new CreateDirectoriesAndDisplayPhotoFromUrlPermissionRequest(target, taskDetails);
            target.requestPermissions(PERMISSION_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL
                    , REQUEST_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL);
        }
    }

    /**
     * Camera-only gate. Nothing is stored, because onAddPhotoVideoClick takes no argument and the
     * result handler can call it directly.
     */
    static void onAddPhotoVideoClickWithCheck(TaskTakePhotoAndShareOnSocialRevampFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_ONADDPHOTOVIDEOCLICK)) {
            target.onAddPhotoVideoClick();
        } else {
            target.requestPermissions(PERMISSION_ONADDPHOTOVIDEOCLICK
                    , REQUEST_ONADDPHOTOVIDEOCLICK);
        }
    }

    static void createDirectoriesWithCheck(TaskTakePhotoAndShareOnSocialRevampFragment target) {

        boolean hasPermission = PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CREATEDIRECTORIES);
        if (hasPermission) {
            target.createDirectories();
        } else {
            // Despite its name, this holds whether a rationale should be shown, not whether
            // permission is held.
            boolean hasPermissionTemp = PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSION_CREATEDIRECTORIES);

            if (hasPermissionTemp) {
                // The fragment decides how to explain. Its UI is expected to call proceed() on the
                // request to ask again, or cancel() to fall back to the denied message.
                target.OnCameraShowRationale(new CreateDirectoriesPermissionRequest(target));
            } else {
                target.requestPermissions(PERMISSION_CREATEDIRECTORIES
                        , REQUEST_CREATEDIRECTORIES);
            }
        }
    }

    /**
     * Must be called from the fragment's own onRequestPermissionsResult with the code and results
     * it received. Codes this class did not issue reach the default branch and are ignored.
     */
    static void onRequestPermissionsResult(TaskTakePhotoAndShareOnSocialRevampFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {

            case REQUEST_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL:
                // When the app targets an SDK below 23, the permission is checked directly rather
                // than read from grantResults. If that check fails, the result is dropped without
                // running the action.
                if ((PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL))) {
                    return;
                }
                // The saved call runs only when every result is granted. For example,
                // {PERMISSION_GRANTED} calls grant(), which repeats
                // createDirectoriesAndDisplayPhotoFromUrl with the stored TaskDetails.
                if (PermissionUtils.verifyPermissions(grantResults) && PENDING_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL != null) {
                    PENDING_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL.grant();
                }
                // Cleared after both a grant and a denial, so a later result cannot replay an old
                // TaskDetails.
                PENDING_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL = null;
                break;

            case REQUEST_ONADDPHOTOVIDEOCLICK:
                // The same pre-23 guard, folded into one condition: the action runs only when the
                // guard does not trip and all results are granted. A denial produces no callback.
                if (!(PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_ONADDPHOTOVIDEOCLICK)) && PermissionUtils.verifyPermissions(grantResults)) {
                    target.onAddPhotoVideoClick();
                }
                break;

            case REQUEST_CREATEDIRECTORIES:

                // Unlike the other two cases, a failed pre-23 check here reports a denial to the
                // fragment instead of returning silently.
                if ((PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23) && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CREATEDIRECTORIES)) {
                    target.showDeniedForExternalStorage();
                    return;
                }

                // Example: grantResults {0, -1} (storage granted, camera denied) fails this check,
                // since both entries must equal PackageManager.PERMISSION_GRANTED, which is 0.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    // PERMISSION GRANTED

                    target.createDirectories();


                } else {

                    // This is queried after the denial, so a false value separates a permanent
                    // refusal from an ordinary one.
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
     * Remembers the fragment and TaskDetails so that grant() can repeat the original call once the
     * system dialog returns. On the result path, only grant() is invoked.
     */
    private static final class CreateDirectoriesAndDisplayPhotoFromUrlPermissionRequest implements GrantableRequest {

        /**
         * Weak, so the static pending request does not keep a destroyed fragment in memory. Each
         * callback returns silently once the fragment is gone.
         */
        private final WeakReference<TaskTakePhotoAndShareOnSocialRevampFragment> weakTarget;

        private final TaskDetails taskDetails;



        private CreateDirectoriesAndDisplayPhotoFromUrlPermissionRequest(TaskTakePhotoAndShareOnSocialRevampFragment target, TaskDetails taskDetails) {
            this.weakTarget = new WeakReference<>(target);
            this.taskDetails = taskDetails;
        }

        @Override
        public void proceed() {
            TaskTakePhotoAndShareOnSocialRevampFragment target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(PERMISSION_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL
                    , REQUEST_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL);
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
            TaskTakePhotoAndShareOnSocialRevampFragment target = weakTarget.get();
            if (target == null) return;
            target.createDirectoriesAndDisplayPhotoFromUrl(taskDetails);
        }
    }

    /**
     * Passed to the fragment's rationale UI. proceed() re-issues the combined request and cancel()
     * reports a denial; both do nothing if the fragment has been collected.
     */
    private static final class CreateDirectoriesPermissionRequest implements PermissionRequest {

        private final WeakReference<TaskTakePhotoAndShareOnSocialRevampFragment> weakTarget;

        private CreateDirectoriesPermissionRequest(TaskTakePhotoAndShareOnSocialRevampFragment target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            TaskTakePhotoAndShareOnSocialRevampFragment target = weakTarget.get();
            if (target == null) return;
            // Uses the same code as the direct request, so the answer lands in the
            // REQUEST_CREATEDIRECTORIES case.
            target.requestPermissions(PERMISSION_CREATEDIRECTORIES
                    , REQUEST_CREATEDIRECTORIES);
        }

        @Override
        public void cancel() {
            TaskTakePhotoAndShareOnSocialRevampFragment target = weakTarget.get();
            if (target == null) return;

            target.showDeniedForExternalStorage();
        }
    }
}
