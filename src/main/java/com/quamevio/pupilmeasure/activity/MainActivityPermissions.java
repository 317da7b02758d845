/*
 * Gates the activity's storage, camera and gallery actions behind Android runtime permissions.
 * Each request method checks whether every permission in its set is already held; if so, it calls
 * the matching activity callback at once, and if not, it asks the system with a request code.
 * handlePermissionResult maps that code from the later result back to the same callback. A denial
 * produces no callback.
 */
package com.quamevio.pupilmeasure.activity;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class MainActivityPermissions {
    /**
     * The codes must stay distinct because handlePermissionResult picks the callback by code
     * alone. Storage and media request identical permissions and differ only in their code.
     */
    private static final int storageRequestCode = 0;
    private static final int cameraRequestCode = 1;
    private static final int mediaRequestCode = 2;

    private static final String[] storagePermissions = new String[] {
            WRITE_EXTERNAL_STORAGE,
            READ_EXTERNAL_STORAGE
    };


    /**
     * The camera flow also needs both storage permissions, so holding CAMERA alone still triggers
     * a request.
     */
    private static final String[] cameraPermissions = new String[] {
            CAMERA,
            WRITE_EXTERNAL_STORAGE,
            READ_EXTERNAL_STORAGE
    };

    private static final String[] mediaPermissions = new String[] {
            WRITE_EXTERNAL_STORAGE,
            READ_EXTERNAL_STORAGE
    };


    private MainActivityPermissions() {
    }

    /**
     * When already granted, the callback runs synchronously inside this call; otherwise it can
     * only come later, through handlePermissionResult.
     */
    static void requestStoragePermission(MainNewActivity activity) {
        if(PermissionUtils.hasSelfPermissions(activity, storagePermissions)) {
            activity.onStoragePermissionGranted();
        }
        else {
            ActivityCompat.requestPermissions(activity, storagePermissions, storageRequestCode);
        }
    }

    static void requestCameraPermission(MainNewActivity activity) {
        if(PermissionUtils.hasSelfPermissions(activity, cameraPermissions)) {
            activity.onCameraPermissionGranted();
        }
        else {
            ActivityCompat.requestPermissions(activity, cameraPermissions, cameraRequestCode);
        }
    }


    static void requestMediaPermission(MainNewActivity activity) {
        if(PermissionUtils.hasSelfPermissions(activity, mediaPermissions)) {
            activity.onGalleryPermissionGranted();
        }
        else {
            ActivityCompat.requestPermissions(activity, mediaPermissions, mediaRequestCode);
        }
    }

    /**
     * The callback fires only when verifyPermissions accepts every grant result. A partial grant,
     * such as camera allowed but storage denied, calls nothing.
     */
    static void handlePermissionResult(MainNewActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case cameraRequestCode:
                if(PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onCameraPermissionGranted();
                }
                break;
            case mediaRequestCode:
                if(PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onGalleryPermissionGranted();
                }
                break;

            case storageRequestCode:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onStoragePermissionGranted();
                }
                break;
            // Request codes other than these three are ignored.
            default:
                break;
        }
    }
}
