/*
 * Performs the same permission gating for TaskTakePhotoRevampFragment. The three static WithCheck
 * methods either call the fragment directly or issue a request under codes 3 to 5.
 * onRequestPermissionsResult, fed by the fragment, turns the answer into the action call or into
 * one of the fragment's denial messages. Only the storage action carries an argument, which it
 * parks in a static pending request until the answer comes back. The combined storage-and-camera
 * action may first show the fragment's rationale and resume through a request object.
 */
package com.solnovel.revamp.fragment;

import java.lang.ref.WeakReference;

import models.TaskDetails;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * A static helper, never instantiated, whose methods all act on the fragment passed in.
 */
final class TaskTakePhotoRevampFragmentPermissionsDispatcher {

    /**
     * Kept apart from the 0 to 2 and 6 to 8 used by the other dispatchers, so the switch below can
     * tell the actions apart.
     */
    private static final int REQUEST_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL = 3;

    /**
     * Static slot bridging the request and its answer. It is shared by all instances of this
     * fragment class, so only the most recent pending TaskDetails survives.
     */
    private static GrantableRequest PENDING_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL;

    private static final String[] PERMISSION_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

    private static final int REQUEST_ONADDPHOTOVIDEOCLICK = 4;

    private static final String[] PERMISSION_ONADDPHOTOVIDEOCLICK = new String[]{"android.permission.CAMERA"};

    private static final int REQUEST_CREATEDIRECTORIES = 5;

    /**
     * Checked as a set: a single missing or denied entry counts as not granted.
     */
    private static final String[] PERMISSION_CREATEDIRECTORIES = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE","android.permission.CAMERA"};

    private TaskTakePhotoRevampFragmentPermissionsDispatcher() {
    }

    /**
     * When the permission is missing, the call is deferred by capturing taskDetails in the pending
     * request; the answer is handled in the first case of onRequestPermissionsResult.
     */
    static void createDirectoriesAndDisplayPhotoFromUrlWithCheck(TaskTakePhotoRevampFragment target, TaskDetails taskDetails) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL)) {
            target.createDirectoriesAndDisplayPhotoFromUrl(taskDetails);
        } else {
            PENDING_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL = new CreateDirectoriesAndDisplayPhotoFromUrlPermissionRequest(target, taskDetails);
            target.requestPermissions(PERMISSION_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL
                    , REQUEST_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL);
        }
    }

    /**
     * Needs no stored state, because the result case calls the argument-free onAddPhotoVideoClick
     * itself.
     */
    static void onAddPhotoVideoClickWithCheck(TaskTakePhotoRevampFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_ONADDPHOTOVIDEOCLICK)) {
            target.onAddPhotoVideoClick();
        } else {
            target.requestPermissions(PERMISSION_ONADDPHOTOVIDEOCLICK
                    , REQUEST_ONADDPHOTOVIDEOCLICK);
        }
    }

    static void createDirectoriesWithCheck(TaskTakePhotoRevampFragment target) {


        boolean hasPermission = PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CREATEDIRECTORIES);
        if (hasPermission) {
            target.createDirectories();
        } else {
            // True when the system recommends explaining the request before asking again.
            boolean hasPermissionTemp = PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSION_CREATEDIRECTORIES);

            if (hasPermissionTemp) {
                // The fragment's rationale UI gets a request object; calling proceed() asks again,
                // and cancel() shows the denied message.
                target.OnCameraShowRationale(new CreateDirectoriesPermissionRequest(target));
            } else {
                target.requestPermissions(PERMISSION_CREATEDIRECTORIES
                        , REQUEST_CREATEDIRECTORIES);
            }
        }
    }

    /**
     * Expects the request code and results exactly as the fragment received them. Unknown codes do
     * nothing.
     */
    static void onRequestPermissionsResult(TaskTakePhotoRevampFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {

            case REQUEST_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL:
                // Below target SDK 23 the decision rests on a direct permission check, not on
                // grantResults. A failing check ends here with no callback at all.
                if ((PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL))) {
                    return;
                }
                // Both conditions are needed: every entry must be granted, and a pending request
                // must exist to replay; otherwise nothing runs.
                if (PermissionUtils.verifyPermissions(grantResults) && PENDING_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL != null) {
                    PENDING_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL.grant();
                }
                // Reset on every outcome past the guard, so the stored TaskDetails is used at most
                // once.
                PENDING_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL = null;
                break;

            case REQUEST_ONADDPHOTOVIDEOCLICK:
                // Runs the click action only if the pre-23 guard passes and the camera grant
                // succeeded. Denials are silent for this action.
                if (!(PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_ONADDPHOTOVIDEOCLICK)) && PermissionUtils.verifyPermissions(grantResults)) {
                    target.onAddPhotoVideoClick();
                }
                break;

            case REQUEST_CREATEDIRECTORIES:

                // Here a failed pre-23 check is reported through showDeniedForExternalStorage
                // rather than dropped.
                if ((PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23) && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CREATEDIRECTORIES)) {
                    target.showDeniedForExternalStorage();
                    return;
                }

                // For example, {-1, 0} (storage denied, camera granted) goes to the denial branch,
                // because both results must be granted.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    // PERMISSION GRANTED

                    target.createDirectories();


                } else {

                    // Asked after the user has answered: false means no further prompt will be
                    // shown, so the never-ask callback is chosen.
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
     * Carries the fragment and TaskDetails across the system dialog so that grant() can finish the
     * deferred call.
     */
    private static final class CreateDirectoriesAndDisplayPhotoFromUrlPermissionRequest implements GrantableRequest {

        /**
         * Weak so the static pending field does not pin the fragment. Each method checks for null
         * and quits if it was collected.
         */
        private final WeakReference<TaskTakePhotoRevampFragment> weakTarget;

        private final TaskDetails taskDetails;

        private CreateDirectoriesAndDisplayPhotoFromUrlPermissionRequest(TaskTakePhotoRevampFragment target, TaskDetails taskDetails) {
            this.weakTarget = new WeakReference<>(target);
            this.taskDetails = taskDetails;
        }

        @Override
        public void proceed() {
            TaskTakePhotoRevampFragment target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(PERMISSION_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL
                    , REQUEST_CREATEDIRECTORIESANDDISPLAYPHOTOFROMURL);
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
            TaskTakePhotoRevampFragment target = weakTarget.get();
            if (target == null) return;
            target.createDirectoriesAndDisplayPhotoFromUrl(taskDetails);
        }
    }

    /**
     * Bridges the fragment's rationale UI back to this dispatcher: proceed() asks again under code
     * 5, and cancel() shows the denial message.
     */
    private static final class CreateDirectoriesPermissionRequest implements PermissionRequest {

        private final WeakReference<TaskTakePhotoRevampFragment> weakTarget;

        private CreateDirectoriesPermissionRequest(TaskTakePhotoRevampFragment target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            TaskTakePhotoRevampFragment target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(PERMISSION_CREATEDIRECTORIES
                    , REQUEST_CREATEDIRECTORIES);
        }

        @Override
        public void cancel() {
            TaskTakePhotoRevampFragment target = weakTarget.get();
            if (target == null) return;

            target.showDeniedForExternalStorage();
        }
    }
}
