/*
 * Checks whether both external storage permissions, read and write, are granted, for an Activity
 * or a Fragment. When either is missing, it starts a system request for both with
 * REQUEST_EXTERNAL_PERMISSION_CODE and returns false. The answer then arrives in the caller's
 * permission-result callback.
 */
package com.obsatix.kindertap.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public class PermissionUtils {

    /**
     * Callers match this code in their permission-result callback to recognise the reply.
     */
    public static final int REQUEST_EXTERNAL_PERMISSION_CODE = 500;
    private static final String[] PERMISSIONS_EXTERNAL_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static boolean checkExternalStoragePermission(Activity activity) {
        // Below API 16 the read permission does not exist, so no check or request is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            return true;

        if (activity == null)
            return false;

        boolean hasPermissions = false;
        int readPermissionStatus = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermissionStatus = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (readPermissionStatus == PackageManager.PERMISSION_GRANTED &&
            writePermissionStatus == PackageManager.PERMISSION_GRANTED)
        {
            hasPermissions = true;
        }

        // Both permissions are requested together, even if only one is missing.
        if (!hasPermissions)
            ActivityCompat.requestPermissions(activity, PERMISSIONS_EXTERNAL_STORAGE, REQUEST_EXTERNAL_PERMISSION_CODE);

        return hasPermissions;
    }

    public static boolean checkExternalStoragePermission(Fragment fragment) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            return true;

        if (fragment == null)
            return false;

        // A fragment not attached to a context returns false without starting any request.
        Context context = fragment.getContext();
        if (context == null)
            return false;

        boolean hasPermissions = false;
        int readPermissionStatus = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermissionStatus = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (readPermissionStatus == PackageManager.PERMISSION_GRANTED &&
            writePermissionStatus == PackageManager.PERMISSION_GRANTED)
        {
            hasPermissions = true;
        }

        if (!hasPermissions)
            fragment.requestPermissions(PERMISSIONS_EXTERNAL_STORAGE, REQUEST_EXTERNAL_PERMISSION_CODE);

        return hasPermissions;
    }

}
