/*
 * Handles the WRITE_EXTERNAL_STORAGE runtime permission for MainActivity's save-to-album action.
 * requestStoragePermission saves at once if the permission is already granted. If a rationale
 * should be shown, it hands the activity a StoragePermissionRequest whose proceed asks again;
 * otherwise it asks the system directly. The result has to be passed into
 * onRequestPermissionsResult with the same request code 0 that both request paths use.
 */
package com.ixtafen.colorfit;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class StoragePermissionHelper {
    private static final String[] storagePermissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

    static void requestStoragePermission(final MainActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, storagePermissions)) {
            activity.saveToAlbum();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, storagePermissions)) {
            activity.proceedPermissionRequest(new StoragePermissionRequest(activity));
        } else {
            ActivityCompat.requestPermissions(activity, storagePermissions, 0);
        }
    }

    static void onRequestPermissionsResult(MainActivity activity, int requestCode, int[] grantResults) {
        // Only request code 0 is handled; results for other codes are ignored here.
        switch (requestCode) {
            case 0:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.saveToAlbum();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, storagePermissions)) {
                    activity.showPermissionSnackbar();
                } else {
                    activity.hideLoading();
                }

                break;
        }
    }

    private static final class StoragePermissionRequest implements PermissionRequest {
        /**
         * The weak reference keeps a pending request from holding on to a destroyed activity;
         * proceed does nothing once the activity is gone.
         */
        private final WeakReference<MainActivity> activityRef;

        private StoragePermissionRequest(MainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            MainActivity activity = activityRef.get();
            if (activity == null) return;
            ActivityCompat.requestPermissions(activity, storagePermissions, 0);
        }
    }
}
