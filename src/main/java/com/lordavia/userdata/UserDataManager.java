package com.lordavia.userdata;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.lordavia.nightlight.util.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions that the user-data module needs. Its collection of user data is a
 * service and is not part of this app.
 */
public class UserDataManager {
    /**
     * The code the activity matches in onRequestPermissionsResult; the tests expect 10000.
     */
    public static final int REQUEST_CODE = 10000;
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};
    private static final UserDataManager instance = new UserDataManager();

    public static UserDataManager getInstance() {
        return instance;
    }

    /**
     * Asks only for permissions not yet held. When all are held, no request is made and so no
     * result callback arrives.
     */
    public void checkPermissions(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (!PermissionUtils.hasPermission(activity, permission)) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    /**
     * Any single refusal gives false; an empty array counts as all granted.
     */
    public boolean isAllGranted(Activity activity, int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void onPermissionsResult(Activity activity) {
        // The user-data service would start collecting here; this app only notes the answer.
        Log.d("UserDataManager", "permissions answered");
    }
}
