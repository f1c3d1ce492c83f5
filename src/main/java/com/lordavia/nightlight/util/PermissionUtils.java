/*
 * Reports whether a permission is granted, choosing the check by device API level and the app's
 * target SDK.
 */
package com.lordavia.nightlight.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.PermissionChecker;

public class PermissionUtils {
    /**
     * 检查是否有权限
     *
     * @param permission 权限
     */
    public static final boolean hasPermission(Context context, String permission) {
        // Stays 0 if the package lookup fails, which sends the check to the PermissionChecker
        // branch.
        int sdkVersion = 0;
        try {
            sdkVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).
                    applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        boolean hasPermission = true;
        // Below API 23 permissions are granted at install time, so true is returned without a
        // check.
        if (Build.VERSION.SDK_INT >= 23) {
            if (sdkVersion >= 23) {//Android 6.0兼容性处理
                hasPermission = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            } else {
                // For apps targeting below 23 on newer devices, PermissionChecker also takes
                // app-op state into account, which Context.checkSelfPermission does not.
                hasPermission = PermissionChecker.checkSelfPermission(context, permission)
                        == PackageManager.PERMISSION_GRANTED;
            }
        }

        return hasPermission;
    }
}
