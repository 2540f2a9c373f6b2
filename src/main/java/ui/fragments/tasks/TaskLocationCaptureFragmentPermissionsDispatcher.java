/*
 * Gates two fragment actions, map setup and map-ready handling, behind the fine-location runtime
 * permission. Each entry point calls the fragment method directly when the permission is already
 * held. Otherwise it asks the fragment to request the permission under its own request code, and
 * the fragment must pass the result to onRequestPermissionsResult. The map-ready path keeps its
 * GoogleMap argument in a static pending request until that result arrives; the init path needs no
 * pending state because initMap takes no arguments.
 */
package ui.fragments.tasks;

import com.google.android.gms.maps.GoogleMap;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class TaskLocationCaptureFragmentPermissionsDispatcher {

    /**
     * The request codes 24 and 25 are how onRequestPermissionsResult tells the two entry points
     * apart, so they must stay distinct.
     */
    private static final int REQUEST_INITMAP = 24;

    private static final String[] PERMISSION_INITMAP = new String[]{"android.permission.ACCESS_FINE_LOCATION"};

    private TaskLocationCaptureFragmentPermissionsDispatcher() {
    }

    static void initMapWithCheck(TaskLocationCaptureFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_INITMAP)) {
            target.initMap();
        } else {
            target.requestPermissions(PERMISSION_INITMAP, REQUEST_INITMAP);
        }
    }

    private static final int REQUEST_ONMAPREADY = 25;

    private static final String[] PERMISSION_ONMAPREADY = new String[]{"android.permission.ACCESS_FINE_LOCATION"};

    /**
     * A single shared slot for the deferred map-ready call; a second request made before a result
     * arrives replaces the first.
     */
    private static GrantableRequest PENDING_ONMAPREADY;

    static void onMapReadyWithCheck(TaskLocationCaptureFragment target, GoogleMap googleMap) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_ONMAPREADY)) {
            target.onMapReady(googleMap);
        } else {
            PENDING_ONMAPREADY = new OnMapReadyPermissionRequest(target, googleMap);
            target.requestPermissions(PERMISSION_ONMAPREADY, REQUEST_ONMAPREADY);
        }
    }

    /**
     * The denied branches pick the message: if the system would no longer show a rationale, the
     * denial is treated as "never ask again", otherwise as a plain denial.
     */
    static void onRequestPermissionsResult(TaskLocationCaptureFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_INITMAP:
                // When the app targets an SDK below 23, the current permission check decides, not
                // the grant array, and a missing permission is reported as denied.
                if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23
                        && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_INITMAP)) {
                    target.showDeniedForLocation();
                    return;
                }
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.initMap();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSION_INITMAP)) {
                        target.showNeverAskForLocation();
                    } else {
                        target.showDeniedForLocation();
                    }
                }
                break;
            case REQUEST_ONMAPREADY:
                if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23
                        && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_ONMAPREADY)) {
                    target.showDeniedForLocation();
                    return;
                }
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    // With no pending request stored, a successful grant does nothing.
                    if (PENDING_ONMAPREADY != null) {
                        PENDING_ONMAPREADY.grant();
                    }
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSION_ONMAPREADY)) {
                        target.showNeverAskForLocation();
                    } else {
                        target.showDeniedForLocation();
                    }
                }
                // The slot is cleared after a grant or a denial so the GoogleMap reference is not
                // kept.
                PENDING_ONMAPREADY = null;
        }
    }

    private static final class OnMapReadyPermissionRequest implements GrantableRequest {

        /**
         * A weak reference lets the pending request outlive the fragment without keeping it in
         * memory; every callback below returns quietly once the fragment is gone.
         */
        private final WeakReference<TaskLocationCaptureFragment> weakTarget;

        private final GoogleMap googleMap;

        private OnMapReadyPermissionRequest(TaskLocationCaptureFragment target, GoogleMap googleMap) {
            this.weakTarget = new WeakReference<>(target);
            this.googleMap = googleMap;
        }

        @Override
        public void proceed() {
            TaskLocationCaptureFragment target = weakTarget.get();
            if (target == null) return;
            // Re-requests under the same code so the result is routed back through the map-ready
            // branch.
            target.requestPermissions(TaskLocationCaptureFragmentPermissionsDispatcher.PERMISSION_ONMAPREADY, REQUEST_ONMAPREADY);
        }

        @Override
        public void cancel() {
            TaskLocationCaptureFragment target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForLocation();
        }

        @Override
        public void grant() {
            TaskLocationCaptureFragment target = weakTarget.get();
            if (target == null) return;
            target.onMapReady(googleMap);
        }
    }

}
